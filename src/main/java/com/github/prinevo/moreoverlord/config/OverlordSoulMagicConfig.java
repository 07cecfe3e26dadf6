/*
 * Defines a second COMMON config, saved to its own file, that holds the tuning for five spells and
 * the rules for unlocking them. init() registers the spec with the mod container that is loading.
 * Config opens a "soul_magic" section in which each Spell nests a section under its id and Unlock
 * nests an "unlock" section, so keys read like soul_magic.black_hole.radius. Values have no
 * fallback copies, so code reading them goes through the handles in CONFIG.
 */
package com.github.prinevo.moreoverlord.config;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class OverlordSoulMagicConfig {
    public static final ModConfigSpec SPEC;
    public static final Config CONFIG;

    static {
        var pair = new ModConfigSpec.Builder().configure(Config::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    private OverlordSoulMagicConfig() {
    }

    /**
     * getActiveContainer only gives the right container while the mod is being loaded, so init
     * must be called during mod construction; the file name keeps these spells apart from other
     * config files.
     */
    public static void init() {
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, SPEC, "tensuramoreoverlord-soul-magic.toml");
    }

    public static Config get() {
        return CONFIG;
    }

    public static final class Config {
        public final Spell GraspHeart;
        public final Spell CryOfTheBanshee;
        public final Spell BlackHole;
        public final Spell FallenDown;
        public final Spell RealitySlash;
        public final Unlock Unlock;

        Config(ModConfigSpec.Builder builder) {
            builder.push("soul_magic");
            // Arguments follow Spell's constructor: cast ticks, mastered cast ticks, soul cost,
            // damage, secondary damage, range, radius, pull strength, cooldown ticks, execute
            // ratio, grief radius, grief chance, resistance degradation; Grasp Heart thus casts in
            // 20 ticks (8 once mastered), costs 8, deals 520 at range 40, has no cooldown and an
            // execute ratio of 0.25.
            this.GraspHeart = new Spell(builder, "grasp_heart", 20, 8, 8, 520.0D, 0.0D, 40.0D, 0.0D, 0.0D, 0, 0.25D, 0.0D, 0.0D, 1.5D);
            this.CryOfTheBanshee = new Spell(builder, "cry_of_the_banshee", 65, 24, 70, 360.0D, 140.0D, 0.0D, 18.0D, 0.0D, 30, 0.20D, 0.0D, 0.0D, 2.0D);
            this.BlackHole = new Spell(builder, "black_hole", 55, 18, 45, 260.0D, 90.0D, 46.0D, 13.0D, 3.4D, 28, 0.15D, 0.0D, 0.0D, 2.0D);
            // Fallen Down has the largest defaults here: 2,400 damage, radius 32 and a 180-tick
            // cooldown. Every spell defaults grief radius and grief chance to zero.
            this.FallenDown = new Spell(builder, "fallen_down", 320, 260, 340, 2_400.0D, 900.0D, 96.0D, 32.0D, 0.0D, 180, 0.10D, 0.0D, 0.0D, 4.0D);
            this.RealitySlash = new Spell(builder, "reality_slash", 34, 12, 36, 340.0D, 80.0D, 34.0D, 7.0D, 0.0D, 85, 0.0D, 0.0D, 0.0D, 2.6D);
            this.Unlock = new Unlock(builder);
            builder.pop();
        }
    }

    public static final class Spell {
        public final ModConfigSpec.IntValue castTicks;
        public final ModConfigSpec.IntValue masteredCastTicks;
        public final ModConfigSpec.IntValue soulCost;
        public final ModConfigSpec.DoubleValue damage;
        public final ModConfigSpec.DoubleValue secondaryDamage;
        public final ModConfigSpec.DoubleValue range;
        public final ModConfigSpec.DoubleValue radius;
        public final ModConfigSpec.DoubleValue pullStrength;
        public final ModConfigSpec.IntValue cooldownTicks;
        public final ModConfigSpec.DoubleValue lowHealthExecuteRatio;
        public final ModConfigSpec.DoubleValue griefRadius;
        public final ModConfigSpec.DoubleValue griefChance;
        public final ModConfigSpec.DoubleValue resistanceDegradation;

        /**
         * Cast times must be at least 1 tick, while cost and cooldown may be 0; the execute ratio
         * and grief chance are fractions limited to 0–1, and grief radius is capped at 64.
         */
        Spell(ModConfigSpec.Builder builder, String id, int castTicks, int masteredCastTicks, int soulCost, double damage, double secondaryDamage,
              double range, double radius, double pullStrength, int cooldownTicks, double executeRatio, double griefRadius,
              double griefChance, double resistanceDegradation) {
            builder.push(id);
            this.castTicks = builder.defineInRange("castTicks", castTicks, 1, Integer.MAX_VALUE);
            this.masteredCastTicks = builder.defineInRange("masteredCastTicks", masteredCastTicks, 1, Integer.MAX_VALUE);
            this.soulCost = builder.defineInRange("soulCost", soulCost, 0, Integer.MAX_VALUE);
            this.damage = builder.defineInRange("damage", damage, 0.0D, Double.MAX_VALUE);
            this.secondaryDamage = builder.defineInRange("secondaryDamage", secondaryDamage, 0.0D, Double.MAX_VALUE);
            this.range = builder.defineInRange("range", range, 0.0D, Double.MAX_VALUE);
            this.radius = builder.defineInRange("radius", radius, 0.0D, Double.MAX_VALUE);
            this.pullStrength = builder.defineInRange("pullStrength", pullStrength, 0.0D, Double.MAX_VALUE);
            this.cooldownTicks = builder.defineInRange("cooldownTicks", cooldownTicks, 0, Integer.MAX_VALUE);
            this.lowHealthExecuteRatio = builder.defineInRange("lowHealthExecuteRatio", executeRatio, 0.0D, 1.0D);
            this.griefRadius = builder.defineInRange("griefRadius", griefRadius, 0.0D, 64.0D);
            this.griefChance = builder.defineInRange("griefChance", griefChance, 0.0D, 1.0D);
            this.resistanceDegradation = builder.defineInRange("resistanceDegradation", resistanceDegradation, 0.0D, Double.MAX_VALUE);
            builder.pop();
        }
    }

    public static final class Unlock {
        public final ModConfigSpec.BooleanValue learnFromFinalOverlordUndeadEvolutions;
        public final ModConfigSpec.BooleanValue learnFromDarkLordSpirit;
        public final ModConfigSpec.IntValue darkSpiritTierRequired;
        public final ModConfigSpec.IntValue loginRecheckDelayTicks;
        public final ModConfigSpec.IntValue tickRecheckInterval;

        /**
         * The two boolean toggles default to true, the required dark spirit tier must lie between
         * 1 and 100 (default 5), the login recheck delay is at least 1 tick, and the periodic
         * recheck interval is at least 20 ticks (default 500).
         */
        Unlock(ModConfigSpec.Builder builder) {
            builder.push("unlock");
            this.learnFromFinalOverlordUndeadEvolutions = builder.define("learnFromFinalOverlordUndeadEvolutions", true);
            this.learnFromDarkLordSpirit = builder.define("learnFromDarkLordSpirit", true);
            this.darkSpiritTierRequired = builder.defineInRange("darkSpiritTierRequired", 5, 1, 100);
            this.loginRecheckDelayTicks = builder.defineInRange("loginRecheckDelayTicks", 20, 1, Integer.MAX_VALUE);
            this.tickRecheckInterval = builder.defineInRange("tickRecheckInterval", 500, 20, Integer.MAX_VALUE);
            builder.pop();
        }
    }
}
