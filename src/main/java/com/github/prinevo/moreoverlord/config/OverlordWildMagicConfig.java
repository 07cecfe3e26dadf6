/*
 * Declares the wild magic settings as a NeoForge ModConfigSpec and exposes the loaded values
 * through one static Config holder. The static initializer builds the spec and its holder in one
 * pass. init registers the spec as a COMMON config under a fixed TOML file name. Callers read a
 * setting through get() and then that entry's own get(). All sections sit inside a wild_magic
 * table: one per spell, then unlock and world_law.
 */
package com.github.prinevo.moreoverlord.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class OverlordWildMagicConfig {
    public static final ModConfigSpec SPEC;
    public static final Config CONFIG;

    static {
        // configure runs the Config constructor against a fresh builder and then builds the spec,
        // so every entry defined there ends up in SPEC and its value handle in CONFIG.
        Pair<Config, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Config::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    private OverlordWildMagicConfig() {
    }

    public static void init() {
        // Registers SPEC with whichever mod container is active at the time of the call, so it has
        // to run while this mod is being loaded.
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, SPEC, "tensuramoreoverlord-wild-magic.toml");
    }

    public static Config get() {
        return CONFIG;
    }

    public static final class Config {
        public final Spell WorldIsolatingBarrier;
        public final Spell OldWorldCooldowns;
        public final Spell Soulbreaker;
        public final Spell DragonEmperorDisplacement;
        public final Unlock Unlock;
        public final WorldLaw WorldLaw;

        Config(ModConfigSpec.Builder builder) {
            builder.push("wild_magic");
            // Arguments are positional in the Spell constructor's order, so swapping two values of
            // the same type still compiles. Here castTicks is 90, masteredCastTicks 35,
            // visibleSoulCost 40, radiusOrRange 72, cooldownTicks 900, the degradation and
            // interference values 6, 8 and 8, and durationTicks 1200, stored under
            // wild_magic.world_isolating_barrier.
            this.WorldIsolatingBarrier = new Spell(builder, "world_isolating_barrier", 90, 35, 40, 0.0D, 72.0D, 0.0D, 900, 0.0D, 6.0D, 8.0D, 8.0D, 1200);
            this.OldWorldCooldowns = new Spell(builder, "old_world_cooldowns", 60, 20, 80, 0.0D, 0.0D, 0.0D, 1200, 0.0D, 0.0D, 0.0D, 0.0D, 600);
            this.Soulbreaker = new Spell(builder, "soulbreaker", 45, 12, 35, 0.0D, 96.0D, 0.0D, 500, 0.0D, 0.0D, 0.0D, 0.0D, 220);
            this.DragonEmperorDisplacement = new Spell(builder, "dragon_emperor_displacement", 60, 20, 15, 950.0D, 768.0D, 0.0D, 320, 30.0D, 7.0D, 7.0D, 6.0D, 160);
            this.Unlock = new Unlock(builder);
            this.WorldLaw = new WorldLaw(builder);
            builder.pop();
        }
    }

    /**
     * One spell's tunables; each field is a handle into the loaded config and is read with get()
     * when it is needed.
     */
    public static final class Spell {
        public final ModConfigSpec.IntValue castTicks;
        public final ModConfigSpec.IntValue masteredCastTicks;
        public final ModConfigSpec.IntValue visibleSoulCost;
        public final ModConfigSpec.DoubleValue damage;
        public final ModConfigSpec.DoubleValue radiusOrRange;
        public final ModConfigSpec.DoubleValue executeRatio;
        public final ModConfigSpec.IntValue cooldownTicks;
        public final ModConfigSpec.DoubleValue griefRadius;
        public final ModConfigSpec.DoubleValue resistanceDegradation;
        public final ModConfigSpec.DoubleValue lawDegradation;
        public final ModConfigSpec.DoubleValue magicInterference;
        public final ModConfigSpec.IntValue durationTicks;

        /**
         * Pushes a section named by id, defines twelve entries and pops it. The push and pop must
         * stay paired, or every later section would nest inside this spell.
         */
        Spell(ModConfigSpec.Builder builder, String id, int castTicks, int masteredCastTicks, int visibleSoulCost, double damage, double radiusOrRange, double executeRatio, int cooldownTicks, double griefRadius, double resistanceDegradation, double lawDegradation, double magicInterference, int durationTicks) {
            builder.push(id);
            // Both cast times and durationTicks have a lower bound of 1, whereas visibleSoulCost
            // and cooldownTicks may be 0.
            this.castTicks = builder.defineInRange("castTicks", castTicks, 1, Integer.MAX_VALUE);
            this.masteredCastTicks = builder.defineInRange("masteredCastTicks", masteredCastTicks, 1, Integer.MAX_VALUE);
            this.visibleSoulCost = builder.defineInRange("visibleSoulCost", visibleSoulCost, 0, 2000000);
            this.damage = builder.defineInRange("damage", damage, 0.0D, Double.MAX_VALUE);
            this.radiusOrRange = builder.defineInRange("radiusOrRange", radiusOrRange, 0.0D, 4096.0D);
            // executeRatio is bounded to 0..1, and every spell in this file passes 0 as its
            // default.
            this.executeRatio = builder.defineInRange("executeRatio", executeRatio, 0.0D, 1.0D);
            this.cooldownTicks = builder.defineInRange("cooldownTicks", cooldownTicks, 0, Integer.MAX_VALUE);
            // griefRadius is capped at 64 while radiusOrRange allows up to 4096; only
            // dragon_emperor_displacement has a nonzero griefRadius default, 30.
            this.griefRadius = builder.defineInRange("griefRadius", griefRadius, 0.0D, 64.0D);
            this.resistanceDegradation = builder.defineInRange("resistanceDegradation", resistanceDegradation, 0.0D, 1024.0D);
            this.lawDegradation = builder.defineInRange("lawDegradation", lawDegradation, 0.0D, 1024.0D);
            this.magicInterference = builder.defineInRange("magicInterference", magicInterference, 0.0D, 1024.0D);
            this.durationTicks = builder.defineInRange("durationTicks", durationTicks, 1, Integer.MAX_VALUE);
            builder.pop();
        }
    }

    public static final class Unlock {
        public final ModConfigSpec.BooleanValue dragonLordsOnly;
        public final ModConfigSpec.IntValue tickRecheckInterval;

        Unlock(ModConfigSpec.Builder builder) {
            builder.push("unlock");
            this.dragonLordsOnly = builder.define("dragonLordsOnly", true);
            // The recheck interval defaults to 500 ticks and cannot go below 20; dragonLordsOnly
            // defaults to true.
            this.tickRecheckInterval = builder.defineInRange("tickRecheckInterval", 500, 20, Integer.MAX_VALUE);
            builder.pop();
        }
    }

    /**
     * Most integers here may go up to Integer.MAX_VALUE, but storedSoulMultiplier is limited to
     * 1..1000000 and domainEffectRefreshTicks to 1..200.
     */
    public static final class WorldLaw {
        public final ModConfigSpec.IntValue storedSoulMultiplier;
        public final ModConfigSpec.IntValue cooldownBaseStoredSoulCost;
        public final ModConfigSpec.IntValue cooldownStoredSoulCostPerSecond;
        public final ModConfigSpec.IntValue cooldownStoredSoulCostPerStrain;
        public final ModConfigSpec.IntValue strainHpDrainStart;
        public final ModConfigSpec.IntValue strainSpiritualDrainStart;
        public final ModConfigSpec.DoubleValue strainHealthDamage;
        public final ModConfigSpec.IntValue soulbreakerLockTicks;
        public final ModConfigSpec.IntValue soulbreakerStoredSoulDrain;
        public final ModConfigSpec.IntValue soulbreakerCooldownTicks;
        public final ModConfigSpec.DoubleValue domainEntryRepelStrength;
        public final ModConfigSpec.IntValue domainEffectRefreshTicks;

        WorldLaw(ModConfigSpec.Builder builder) {
            builder.push("world_law");
            this.storedSoulMultiplier = builder.defineInRange("storedSoulMultiplier", 1000, 1, 1000000);
            this.cooldownBaseStoredSoulCost = builder.defineInRange("cooldownBaseStoredSoulCost", 350, 0, Integer.MAX_VALUE);
            this.cooldownStoredSoulCostPerSecond = builder.defineInRange("cooldownStoredSoulCostPerSecond", 110, 0, Integer.MAX_VALUE);
            this.cooldownStoredSoulCostPerStrain = builder.defineInRange("cooldownStoredSoulCostPerStrain", 260, 0, Integer.MAX_VALUE);
            this.strainHpDrainStart = builder.defineInRange("strainHpDrainStart", 14, 0, Integer.MAX_VALUE);
            this.strainSpiritualDrainStart = builder.defineInRange("strainSpiritualDrainStart", 22, 0, Integer.MAX_VALUE);
            this.strainHealthDamage = builder.defineInRange("strainHealthDamage", 2.5D, 0.0D, 1000000.0D);
            // soulbreakerLockTicks must be at least 1, while the drain and cooldown may be 0;
            // their defaults are 160 ticks, 35000 and 240 ticks.
            this.soulbreakerLockTicks = builder.defineInRange("soulbreakerLockTicks", 160, 1, Integer.MAX_VALUE);
            this.soulbreakerStoredSoulDrain = builder.defineInRange("soulbreakerStoredSoulDrain", 35000, 0, Integer.MAX_VALUE);
            this.soulbreakerCooldownTicks = builder.defineInRange("soulbreakerCooldownTicks", 240, 0, Integer.MAX_VALUE);
            this.domainEntryRepelStrength = builder.defineInRange("domainEntryRepelStrength", 4.5D, 0.0D, 64.0D);
            this.domainEffectRefreshTicks = builder.defineInRange("domainEffectRefreshTicks", 20, 1, 200);
            builder.pop();
        }
    }
}
