/*
 * Builds a NeoForge config spec holding the stat values for seven dragon races and a shared block
 * of progression and ability settings. A static initializer runs the builder once and produces
 * both the Config holder and the finished spec. init registers that spec as a COMMON config file
 * with the active mod container. Each RaceStats keeps its constructor arguments, so its getters
 * return those until the spec reports it is loaded and then read the live entries. SystemValues
 * only defines entries, so callers read them through the returned value objects.
 */
package com.github.prinevo.moreoverlord.config;

import io.github.manasmods.tensura.config.race.RaceConfig;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

// Editable values for the moreoverlord dragon line. Race getters fall back to the built-in defaults until the spec is loaded.
public final class OverlordDragonRaceConfig {
    public static final ModConfigSpec SPEC;
    public static final Config CONFIG;

    static {
        // configure creates a builder, calls Config::new on it, then builds the spec, so every
        // entry below is defined while Config is being constructed and before SPEC exists. The
        // pair carries that Config instance on the left and the built spec on the right.
        Pair<Config, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(Config::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    private OverlordDragonRaceConfig() {
    }

    /**
     * getActiveContainer returns the mod container currently being loaded, so this must run while
     * this mod's container is active, such as from its constructor. The last argument is the file
     * name used for the TOML file.
     */
    public static void init() {
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, SPEC, "tensuramoreoverlord-dragon-races.toml");
    }

    /**
     * Returns the same instance as the CONFIG field, built once in the static initializer.
     */
    public static Config get() {
        return CONFIG;
    }

    /**
     * Each push and pop pair opens and closes a TOML section, so entries are addressed by path,
     * for example dragon_races.young_dragon.epRequirement or dragon_system.breathRange.
     */
    public static final class Config {
        public final RaceStats Dragon;
        public final RaceStats YoungDragon;
        public final RaceStats AncientDragon;
        public final RaceStats PlatinumDragonLord;
        public final RaceStats VampiricDragonLord;
        public final RaceStats CatastropheDragonLord;
        public final RaceStats HeavenlyDragonLord;
        public final SystemValues System;

        Config(ModConfigSpec.Builder builder) {
            builder.push("dragon_races");
            // Arguments follow race's parameter order: ep, minAura, maxAura, minMagicule,
            // maxMagicule, size, health, spiritual, attack, speed, knockback, swim. For dragon
            // that gives ep 0, aura 24000 to 38000, magicule 18000 to 30000, size 0.18, health
            // 120, spiritual 420, attack 8, movement speed -0.02, knockback 0.25 and swim 0.20.
            this.Dragon = race(builder, "dragon", 0D, 24000D, 38000D, 18000D, 30000D, 0.18D, 120D, 420D, 8D, -0.02D, 0.25D, 0.20D);
            this.YoungDragon = race(builder, "young_dragon", 90000D, 70000D, 115000D, 55000D, 90000D, 0.35D, 320D, 1200D, 18D, 0.03D, 0.42D, 0.35D);
            this.AncientDragon = race(builder, "ancient_dragon", 550000D, 320000D, 520000D, 240000D, 420000D, 0.65D, 1100D, 5200D, 42D, 0.07D, 0.72D, 0.55D);
            this.PlatinumDragonLord = race(builder, "platinum_dragon_lord", 1800000D, 1600000D, 2600000D, 1500000D, 2450000D, 0.95D, 4200D, 24000D, 90D, 0.16D, 0.92D, 0.85D);
            this.VampiricDragonLord = race(builder, "vampiric_dragon_lord", 1900000D, 1450000D, 2350000D, 1800000D, 3000000D, 0.80D, 3600D, 30000D, 82D, 0.20D, 0.88D, 0.75D);
            this.CatastropheDragonLord = race(builder, "catastrophe_dragon_lord", 2200000D, 2200000D, 3600000D, 1900000D, 3100000D, 1.05D, 5200D, 36000D, 120D, 0.12D, 0.96D, 0.65D);
            this.HeavenlyDragonLord = race(builder, "heavenly_dragon_lord", 3500000D, 3500000D, 6200000D, 3600000D, 6500000D, 1.80D, 9000D, 90000D, 165D, -0.06D, 1.00D, 0.40D);
            // This pop closes dragon_races, so dragon_system becomes a sibling section and not a
            // child of the last race.
            builder.pop();

            builder.push("dragon_system");
            this.System = new SystemValues(builder);
            builder.pop();
        }

        /**
         * Opens a section named after the race, defines all thirteen stat entries inside it
         * through the RaceStats constructor, then closes it. Skipping the pop would nest every
         * later race inside this one.
         */
        private RaceStats race(ModConfigSpec.Builder builder, String name, double ep, double minAura, double maxAura,
                               double minMagicule, double maxMagicule, double size, double health, double spiritual,
                               double attack, double speed, double knockback, double swim) {
            builder.push(name);
            // The speed argument becomes movementSpeed, not attackSpeed; attack speed has no
            // parameter here.
            RaceStats stats = new RaceStats(builder, ep, minAura, maxAura, minMagicule, maxMagicule, size,
                    health, spiritual, attack, speed, knockback, swim);
            builder.pop();
            return stats;
        }
    }

    /**
     * Pairs each spec entry with the default passed in, so a race reports usable values even when
     * the config file has not been read yet.
     */
    public static class RaceStats extends RaceConfig.Default {
        public final ModConfigSpec.DoubleValue epRequirement;
        public final ModConfigSpec.DoubleValue minAura;
        public final ModConfigSpec.DoubleValue maxAura;
        public final ModConfigSpec.DoubleValue minMagicule;
        public final ModConfigSpec.DoubleValue maxMagicule;
        public final ModConfigSpec.DoubleValue size;
        public final ModConfigSpec.DoubleValue maxHealth;
        public final ModConfigSpec.DoubleValue maxSpiritualHealth;
        public final ModConfigSpec.DoubleValue attack;
        public final ModConfigSpec.DoubleValue attackSpeed;
        public final ModConfigSpec.DoubleValue knockbackResistance;
        public final ModConfigSpec.DoubleValue movementSpeed;
        public final ModConfigSpec.DoubleValue swimSpeed;

        /**
         * These copies back the getters' fallback path and equal the spec defaults defined below.
         */
        private final double defaultEp;
        private final double defaultMinAura;
        private final double defaultMaxAura;
        private final double defaultMinMagicule;
        private final double defaultMaxMagicule;
        private final double defaultSize;
        private final double defaultMaxHealth;
        private final double defaultMaxSpiritualHealth;
        private final double defaultAttack;
        private final double defaultAttackSpeed;
        private final double defaultKnockbackResistance;
        private final double defaultMovementSpeed;
        private final double defaultSwimSpeed;

        RaceStats(ModConfigSpec.Builder builder, double ep, double minAura, double maxAura, double minMagicule,
                  double maxMagicule, double size, double health, double spiritual, double attack,
                  double speed, double knockback, double swim) {
            this.defaultEp = ep;
            this.defaultMinAura = minAura;
            this.defaultMaxAura = maxAura;
            this.defaultMinMagicule = minMagicule;
            this.defaultMaxMagicule = maxMagicule;
            this.defaultSize = size;
            this.defaultMaxHealth = health;
            this.defaultMaxSpiritualHealth = spiritual;
            this.defaultAttack = attack;
            // Attack speed always defaults to 0 for every race, the same value used as the spec
            // default on the attackSpeed entry.
            this.defaultAttackSpeed = 0D;
            this.defaultKnockbackResistance = knockback;
            this.defaultMovementSpeed = speed;
            this.defaultSwimSpeed = swim;

            // Most stats are bounded below by 0 with no practical upper bound, and the spec checks
            // these ranges when it reads values from the file.
            this.epRequirement = builder.defineInRange("epRequirement", ep, 0D, Double.MAX_VALUE);
            this.minAura = builder.defineInRange("minAura", minAura, 0D, Double.MAX_VALUE);
            this.maxAura = builder.defineInRange("maxAura", maxAura, 0D, Double.MAX_VALUE);
            this.minMagicule = builder.defineInRange("minMagicule", minMagicule, 0D, Double.MAX_VALUE);
            this.maxMagicule = builder.defineInRange("maxMagicule", maxMagicule, 0D, Double.MAX_VALUE);
            // Size is limited to -0.95 through 8. The per-race defaults run from 0.18 for dragon
            // to 1.80 for heavenly_dragon_lord, all inside that range.
            this.size = builder.defineInRange("size", size, -0.95D, 8D);
            this.maxHealth = builder.defineInRange("maxHealth", health, 0D, Double.MAX_VALUE);
            this.maxSpiritualHealth = builder.defineInRange("maxSpiritualHealth", spiritual, 0D, Double.MAX_VALUE);
            this.attack = builder.defineInRange("attack", attack, 0D, Double.MAX_VALUE);
            // attackSpeed, movementSpeed and swimSpeed accept values down to -1 while the other
            // stats stop at 0. This lets the negative movement defaults of dragon (-0.02) and
            // heavenly_dragon_lord (-0.06) pass the range check.
            this.attackSpeed = builder.defineInRange("attackSpeed", 0D, -1D, Double.MAX_VALUE);
            this.knockbackResistance = builder.defineInRange("knockbackResistance", knockback, 0D, Double.MAX_VALUE);
            this.movementSpeed = builder.defineInRange("movementSpeed", speed, -1D, Double.MAX_VALUE);
            this.swimSpeed = builder.defineInRange("swimSpeed", swim, -1D, Double.MAX_VALUE);
        }

        /**
         * The null check covers calls made during OverlordDragonRaceConfig's static
         * initialization, when races are built but SPEC is not yet assigned. isLoaded stays false
         * until the registered file has been read.
         */
        private static boolean loaded() {
            return OverlordDragonRaceConfig.SPEC != null && OverlordDragonRaceConfig.SPEC.isLoaded();
        }

        /**
         * Every getter follows the same pattern. For young_dragon, getEpRequirement returns 90000
         * before loading and returns the value from the file afterwards.
         */
        public double getEpRequirement() { return loaded() ? this.epRequirement.get() : this.defaultEp; }
        public double getMinAura() { return loaded() ? this.minAura.get() : this.defaultMinAura; }
        public double getMaxAura() { return loaded() ? this.maxAura.get() : this.defaultMaxAura; }
        public double getMinMagicule() { return loaded() ? this.minMagicule.get() : this.defaultMinMagicule; }
        public double getMaxMagicule() { return loaded() ? this.maxMagicule.get() : this.defaultMaxMagicule; }
        public double getSize() { return loaded() ? this.size.get() : this.defaultSize; }
        public double getMaxHealth() { return loaded() ? this.maxHealth.get() : this.defaultMaxHealth; }
        public double getMaxSpiritualHealth() { return loaded() ? this.maxSpiritualHealth.get() : this.defaultMaxSpiritualHealth; }
        public double getAttack() { return loaded() ? this.attack.get() : this.defaultAttack; }
        public double getAttackSpeed() { return loaded() ? this.attackSpeed.get() : this.defaultAttackSpeed; }
        public double getKnockbackResistance() { return loaded() ? this.knockbackResistance.get() : this.defaultKnockbackResistance; }
        public double getMovementSpeed() { return loaded() ? this.movementSpeed.get() : this.defaultMovementSpeed; }
        public double getSwimSpeed() { return loaded() ? this.swimSpeed.get() : this.defaultSwimSpeed; }
    }

    /**
     * All entries live in the dragon_system section opened by Config, and defaults are written as
     * literals here, not passed in. There is no loaded-state fallback, so callers read the value
     * objects directly.
     */
    public static final class SystemValues {
        public final ModConfigSpec.IntValue youngTreasureRequirement;
        public final ModConfigSpec.IntValue youngSoulPointRequirement;
        public final ModConfigSpec.IntValue ancientBreathKillRequirement;
        public final ModConfigSpec.IntValue ancientTreasureRequirement;
        public final ModConfigSpec.IntValue ancientSoulPointRequirement;
        public final ModConfigSpec.IntValue lordDragonKillRequirement;
        public final ModConfigSpec.IntValue lordHighEpKillRequirement;
        public final ModConfigSpec.IntValue platinumDominionTrials;
        public final ModConfigSpec.IntValue platinumSkyTicks;
        public final ModConfigSpec.IntValue platinumTreasureRequirement;
        public final ModConfigSpec.IntValue vampiricUndeadKills;
        public final ModConfigSpec.IntValue vampiricSoulsDevoured;
        public final ModConfigSpec.IntValue vampiricBloodRites;
        public final ModConfigSpec.IntValue catastropheDamageEndured;
        public final ModConfigSpec.IntValue catastropheCalamityRuptures;
        public final ModConfigSpec.IntValue catastropheHighEpKills;
        public final ModConfigSpec.IntValue heavenlyAscentTicks;
        public final ModConfigSpec.IntValue heavenlyDominions;
        public final ModConfigSpec.IntValue heavenlyDragonKills;
        public final ModConfigSpec.DoubleValue highEpThreshold;
        public final ModConfigSpec.DoubleValue breathDamage;
        public final ModConfigSpec.DoubleValue breathDamageMastered;
        public final ModConfigSpec.DoubleValue breathRange;
        public final ModConfigSpec.DoubleValue breathRadius;
        public final ModConfigSpec.IntValue breathCooldown;
        public final ModConfigSpec.IntValue hoardCooldown;
        public final ModConfigSpec.IntValue riteCooldown;
        public final ModConfigSpec.IntValue hoardMaxConsume;
        public final ModConfigSpec.IntValue hoardSoulMultiplier;
        public final ModConfigSpec.IntValue ancientRiteSoulCost;
        public final ModConfigSpec.IntValue heavenlySkyY;
        public final ModConfigSpec.DoubleValue scalePhysicalReduction;
        public final ModConfigSpec.DoubleValue scaleMagicReduction;
        public final ModConfigSpec.DoubleValue lordFlightSpeed;
        public final ModConfigSpec.BooleanValue grantDragonFlight;
        public final ModConfigSpec.BooleanValue keepDragonProgressAfterRaceChange;

        SystemValues(ModConfigSpec.Builder builder) {
            this.youngTreasureRequirement = builder.defineInRange("youngTreasureRequirement", 8, 0, Integer.MAX_VALUE);
            // The key in the file is youngStoredSoulsRequirement, which differs from the field
            // name; ancientSoulPointRequirement likewise uses ancientStoredSoulsRequirement.
            this.youngSoulPointRequirement = builder.defineInRange("youngStoredSoulsRequirement", 12000, 0, Integer.MAX_VALUE);
            this.ancientBreathKillRequirement = builder.defineInRange("ancientBreathKillRequirement", 35, 0, Integer.MAX_VALUE);
            this.ancientTreasureRequirement = builder.defineInRange("ancientTreasureRequirement", 64, 0, Integer.MAX_VALUE);
            this.ancientSoulPointRequirement = builder.defineInRange("ancientStoredSoulsRequirement", 70000, 0, Integer.MAX_VALUE);
            this.lordDragonKillRequirement = builder.defineInRange("lordDragonKillRequirement", 5, 0, Integer.MAX_VALUE);
            this.lordHighEpKillRequirement = builder.defineInRange("lordHighEpKillRequirement", 8, 0, Integer.MAX_VALUE);
            this.platinumDominionTrials = builder.defineInRange("platinumDominionTrials", 6, 0, Integer.MAX_VALUE);
            // Defaults for this and heavenlyAscentTicks are 24000 and 36000; the names mark them
            // as tick counts.
            this.platinumSkyTicks = builder.defineInRange("platinumSkyTicks", 24000, 0, Integer.MAX_VALUE);
            this.platinumTreasureRequirement = builder.defineInRange("platinumTreasureRequirement", 128, 0, Integer.MAX_VALUE);
            this.vampiricUndeadKills = builder.defineInRange("vampiricUndeadKills", 120, 0, Integer.MAX_VALUE);
            this.vampiricSoulsDevoured = builder.defineInRange("vampiricSoulsDevoured", 1800, 0, Integer.MAX_VALUE);
            this.vampiricBloodRites = builder.defineInRange("vampiricBloodRites", 8, 0, Integer.MAX_VALUE);
            this.catastropheDamageEndured = builder.defineInRange("catastropheDamageEndured", 35000, 0, Integer.MAX_VALUE);
            this.catastropheCalamityRuptures = builder.defineInRange("catastropheCalamityRuptures", 8, 0, Integer.MAX_VALUE);
            this.catastropheHighEpKills = builder.defineInRange("catastropheHighEpKills", 12, 0, Integer.MAX_VALUE);
            this.heavenlyAscentTicks = builder.defineInRange("heavenlyAscentTicks", 36000, 0, Integer.MAX_VALUE);
            this.heavenlyDominions = builder.defineInRange("heavenlyDominions", 10, 0, Integer.MAX_VALUE);
            this.heavenlyDragonKills = builder.defineInRange("heavenlyDragonKills", 9, 0, Integer.MAX_VALUE);
            // highEpThreshold has a minimum of 1, unlike the count entries above, which all allow
            // 0.
            this.highEpThreshold = builder.defineInRange("highEpThreshold", 500000D, 1D, Double.MAX_VALUE);

            this.breathDamage = builder.defineInRange("breathDamage", 260D, 0D, Double.MAX_VALUE);
            // The two breath damages are separate entries with defaults 260 and 520, so the
            // mastered value is twice the base only at the defaults.
            this.breathDamageMastered = builder.defineInRange("breathDamageMastered", 520D, 0D, Double.MAX_VALUE);
            // Range is bounded to 1 through 512 and radius to 0.5 through 64, so neither can be
            // set to zero.
            this.breathRange = builder.defineInRange("breathRange", 42D, 1D, 512D);
            this.breathRadius = builder.defineInRange("breathRadius", 4D, 0.5D, 64D);
            this.breathCooldown = builder.defineInRange("breathCooldown", 20, 0, Integer.MAX_VALUE);
            this.hoardCooldown = builder.defineInRange("hoardCooldown", 5, 0, Integer.MAX_VALUE);
            this.riteCooldown = builder.defineInRange("riteCooldown", 240, 0, Integer.MAX_VALUE);
            // At most 64 and at least 1 per use. The soul multiplier below allows 0 through
            // 100000, defaulting to 1.
            this.hoardMaxConsume = builder.defineInRange("hoardMaxConsume", 16, 1, 64);
            this.hoardSoulMultiplier = builder.defineInRange("hoardSoulMultiplier", 1, 0, 100000);
            this.ancientRiteSoulCost = builder.defineInRange("ancientRiteSoulCost", 5000, 0, Integer.MAX_VALUE);
            // heavenlySkyY accepts -64 through 1024, with a default of 180.
            this.heavenlySkyY = builder.defineInRange("heavenlySkyY", 180, -64, 1024);
            // Both scale reductions cap at 0.95, so they can never reach a full 1.0 reduction.
            // Defaults are 0.25 for physical and 0.15 for magic.
            this.scalePhysicalReduction = builder.defineInRange("scalePhysicalReduction", 0.25D, 0D, 0.95D);
            this.scaleMagicReduction = builder.defineInRange("scaleMagicReduction", 0.15D, 0D, 0.95D);
            this.lordFlightSpeed = builder.defineInRange("lordFlightSpeed", 0.22D, 0D, 2D);
            // Booleans use define, which has no range, and both default to true.
            this.grantDragonFlight = builder.define("grantDragonFlight", true);
            this.keepDragonProgressAfterRaceChange = builder.define("keepDragonProgressAfterRaceChange", true);
        }
    }
}
