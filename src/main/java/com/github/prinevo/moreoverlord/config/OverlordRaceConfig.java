/*
 * Defines the NeoForge config spec for the stats of each undead race and for a group of shared
 * system values, and serves those stats through RaceConfig.Default getters. The static block runs
 * the builder once. Config's constructor opens a "races" section and calls race() for each race,
 * which nests a section named after that race. RaceStats then adds the "evolution", "base_energy"
 * and "attributes" subsections, so keys read like races.zombie.attributes.maxHealth. The "system"
 * section follows. Each overridden getter returns the file value once SPEC reports it is loaded,
 * and the constructor default before that.
 */
package com.github.prinevo.moreoverlord.config;

import io.github.manasmods.tensura.config.race.RaceConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class OverlordRaceConfig {
    public static final ModConfigSpec SPEC;
    public static final Config CONFIG;

    static {
        // configure runs Config's constructor against the builder first, so every define call is
        // made, and only then builds the spec; the pair's left side is that Config and its right
        // side is the finished spec, which is why CONFIG is assigned before SPEC.
        var pair = new ModConfigSpec.Builder().configure(Config::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    private OverlordRaceConfig() {
    }

    /**
     * Returns the one shared instance; the DoubleValue and IntValue handles inside it only give
     * file values after the spec has loaded.
     */
    public static Config get() {
        return CONFIG;
    }

    public static final class Config {
        public final RaceStats Undead;
        public final RaceStats Zombie;
        public final RaceStats DeathWarrior;
        public final RaceStats DoomWarrior;
        public final RaceStats DeathKnight;
        public final RaceStats DoomKnight;
        public final RaceStats Skeleton;
        public final RaceStats SkeletonWarrior;
        public final RaceStats HeavySkeletonWarrior;
        public final RaceStats DeathCavalier;
        public final RaceStats SkeletonMage;
        public final RaceStats ElderLich;
        public final RaceStats Overlord;
        public final RaceStats Ghoul;
        public final RaceStats CorpseEater;
        public final RaceStats GhoulKing;
        public final RaceStats Wight;
        public final RaceStats HighWight;
        public final RaceStats WightLord;
        public final SystemValues System;

        /**
         * Every push must be matched by a pop, because each push nests all later keys one level
         * deeper and an unbalanced pair would shift the "system" section inside "races".
         */
        Config(ModConfigSpec.Builder builder) {
            builder.push("races");
            // Arguments follow race(): ep, aura min/max, magicule min/max, size, health, spiritual
            // health, attack, movement speed, knockback resistance, swim speed; for zombie that
            // gives ep 50,000, aura 18,000–30,000, magicule 12,000–22,000, size +0.03, health 90
            // and movement −0.03.
            Undead = race(builder, "undead", 0.0D, 8_000.0D, 14_000.0D, 8_000.0D, 14_000.0D, 0.0D, 36.0D, 160.0D, 3.0D, 0.0D, 0.08D, 0.0D);
            Zombie = race(builder, "zombie", 50_000.0D, 18_000.0D, 30_000.0D, 12_000.0D, 22_000.0D, 0.03D, 90.0D, 420.0D, 6.0D, -0.03D, 0.18D, -0.05D);
            DeathWarrior = race(builder, "death_warrior", 180_000.0D, 60_000.0D, 90_000.0D, 40_000.0D, 70_000.0D, 0.08D, 300.0D, 1_500.0D, 13.0D, 0.06D, 0.40D, 0.0D);
            DoomWarrior = race(builder, "doom_warrior", 750_000.0D, 250_000.0D, 380_000.0D, 190_000.0D, 300_000.0D, 0.16D, 860.0D, 5_200.0D, 32.0D, 0.14D, 0.70D, 0.02D);
            DeathKnight = race(builder, "death_knight", 250_000.0D, 85_000.0D, 140_000.0D, 70_000.0D, 115_000.0D, 0.13D, 430.0D, 2_400.0D, 15.0D, 0.02D, 0.65D, 0.0D);
            DoomKnight = race(builder, "doom_knight", 1_200_000.0D, 430_000.0D, 650_000.0D, 340_000.0D, 540_000.0D, 0.24D, 1_100.0D, 8_500.0D, 30.0D, 0.02D, 0.90D, 0.0D);
            Skeleton = race(builder, "skeleton", 50_000.0D, 16_000.0D, 26_000.0D, 18_000.0D, 32_000.0D, 0.08D, 80.0D, 360.0D, 5.5D, 0.10D, 0.12D, 0.0D);
            SkeletonWarrior = race(builder, "skeleton_warrior", 130_000.0D, 43_000.0D, 72_000.0D, 43_000.0D, 76_000.0D, 0.12D, 190.0D, 1_000.0D, 10.0D, 0.15D, 0.28D, 0.0D);
            HeavySkeletonWarrior = race(builder, "heavy_skeleton_warrior", 360_000.0D, 120_000.0D, 190_000.0D, 100_000.0D, 170_000.0D, 0.22D, 560.0D, 3_300.0D, 18.0D, 0.01D, 0.68D, 0.0D);
            DeathCavalier = race(builder, "death_cavalier", 950_000.0D, 340_000.0D, 520_000.0D, 270_000.0D, 430_000.0D, 0.20D, 880.0D, 6_200.0D, 28.0D, 0.30D, 0.70D, 0.08D);
            SkeletonMage = race(builder, "skeleton_mage", 130_000.0D, 40_000.0D, 72_000.0D, 90_000.0D, 150_000.0D, 0.08D, 130.0D, 1_150.0D, 5.5D, 0.07D, 0.14D, 0.0D);
            ElderLich = race(builder, "elder_lich", 450_000.0D, 150_000.0D, 240_000.0D, 320_000.0D, 520_000.0D, 0.14D, 620.0D, 4_300.0D, 10.0D, 0.08D, 0.35D, 0.0D);
            Overlord = race(builder, "overlord", 2_500_000.0D, 1_200_000.0D, 1_800_000.0D, 2_200_000.0D, 3_200_000.0D, 0.28D, 940.0D, 12_500.0D, 22.0D, 0.16D, 0.72D, 0.08D);
            Ghoul = race(builder, "ghoul", 50_000.0D, 15_000.0D, 24_000.0D, 10_000.0D, 18_000.0D, -0.02D, 85.0D, 300.0D, 7.0D, 0.22D, 0.08D, 0.0D);
            CorpseEater = race(builder, "corpse_eater", 220_000.0D, 70_000.0D, 120_000.0D, 50_000.0D, 85_000.0D, 0.04D, 300.0D, 1_300.0D, 14.0D, 0.32D, 0.25D, 0.0D);
            GhoulKing = race(builder, "ghoul_king", 850_000.0D, 300_000.0D, 470_000.0D, 210_000.0D, 340_000.0D, 0.10D, 800.0D, 4_700.0D, 25.0D, 0.42D, 0.52D, 0.08D);
            Wight = race(builder, "wight", 50_000.0D, 20_000.0D, 34_000.0D, 34_000.0D, 62_000.0D, -0.30D, 70.0D, 520.0D, 4.5D, 0.18D, 0.05D, 0.10D);
            HighWight = race(builder, "high_wight", 260_000.0D, 95_000.0D, 160_000.0D, 160_000.0D, 280_000.0D, -0.22D, 360.0D, 2_300.0D, 9.0D, 0.25D, 0.28D, 0.14D);
            WightLord = race(builder, "wight_lord", 1_000_000.0D, 420_000.0D, 680_000.0D, 780_000.0D, 1_250_000.0D, -0.12D, 850.0D, 6_500.0D, 16.0D, 0.34D, 0.48D, 0.18D);
            builder.pop();

            builder.push("system");
            System = new SystemValues(builder);
            builder.pop();
        }

        /**
         * The parameter named speed reaches RaceStats' movement speed, not attack speed; attack
         * speed has no parameter and always defaults to zero.
         */
        private RaceStats race(ModConfigSpec.Builder builder, String name, double ep, double minAura, double maxAura, double minMagicule,
                               double maxMagicule, double size, double health, double spiritual, double attack, double speed, double knockback, double swim) {
            builder.push(name);
            RaceStats stats = new RaceStats(builder, ep, minAura, maxAura, minMagicule, maxMagicule, size, health, spiritual, attack, speed, knockback, swim);
            builder.pop();
            return stats;
        }
    }

    /**
     * Holds one race's config handles together with plain copies of its defaults, so the getters
     * still have values to return before the file loads.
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
         * These copies mirror the constructor arguments and are read only while loaded() is false.
         */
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

        RaceStats(ModConfigSpec.Builder builder, double ep, double minAura, double maxAura, double minMagicule, double maxMagicule,
                  double size, double health, double spiritual, double attack, double speed, double knockback, double swim) {
            this.defaultMinAura = minAura;
            this.defaultMaxAura = maxAura;
            this.defaultMinMagicule = minMagicule;
            this.defaultMaxMagicule = maxMagicule;
            this.defaultSize = size;
            this.defaultMaxHealth = health;
            this.defaultMaxSpiritualHealth = spiritual;
            this.defaultAttack = attack;
            // There is no argument for attack speed, so every race gets 0.0 here, matching the
            // default given to the attackSpeed key below.
            this.defaultAttackSpeed = 0.0D;
            this.defaultKnockbackResistance = knockback;
            this.defaultMovementSpeed = speed;
            this.defaultSwimSpeed = swim;

            builder.push("evolution");
            // The EP requirement has no default copy and no getter override here, so it is only
            // read through this DoubleValue.
            this.epRequirement = builder.defineInRange("epRequirement", ep, 0.0D, Double.MAX_VALUE);
            builder.pop();

            builder.push("base_energy");
            this.minAura = builder.defineInRange("minAura", minAura, 0.0D, Double.MAX_VALUE);
            this.maxAura = builder.defineInRange("maxAura", maxAura, 0.0D, Double.MAX_VALUE);
            this.minMagicule = builder.defineInRange("minMagicule", minMagicule, 0.0D, Double.MAX_VALUE);
            this.maxMagicule = builder.defineInRange("maxMagicule", maxMagicule, 0.0D, Double.MAX_VALUE);
            builder.pop();

            builder.push("attributes");
            // Size accepts −0.9 to 16, so shrinking entries such as the wight's −0.30 default fall
            // inside the range.
            this.size = builder.defineInRange("size", size, -0.9D, 16.0D);
            this.maxHealth = builder.defineInRange("maxHealth", health, 0.0D, Double.MAX_VALUE);
            this.maxSpiritualHealth = builder.defineInRange("maxSpiritualHealth", spiritual, 0.0D, Double.MAX_VALUE);
            this.attack = builder.defineInRange("attack", attack, 0.0D, Double.MAX_VALUE);
            this.attackSpeed = builder.defineInRange("attackSpeed", 0.0D, -1.0D, Double.MAX_VALUE);
            // Knockback resistance is limited to 0–1, while movement and swim speed may go down to
            // −1 so that races with slower defaults, such as zombie at −0.03 and −0.05, stay
            // valid.
            this.knockbackResistance = builder.defineInRange("knockbackResistance", knockback, 0.0D, 1.0D);
            this.movementSpeed = builder.defineInRange("movementSpeed", speed, -1.0D, Double.MAX_VALUE);
            this.swimSpeed = builder.defineInRange("swimSpeed", swim, -1.0D, Double.MAX_VALUE);
            builder.pop();
        }

        // Before the config file is loaded the built-in defaults are returned.
        private static boolean loaded() {
            // SPEC stays null until the static block assigns it after Config has been built, so
            // the null check keeps a getter that runs during that window from failing and makes it
            // return the default instead.
            return OverlordRaceConfig.SPEC != null && OverlordRaceConfig.SPEC.isLoaded();
        }

        @Override
        public double getMinAura() {
            // Every getter follows this pattern: for zombie, getMaxHealth returns 90 before
            // loading and whatever the file's races.zombie.attributes.maxHealth holds afterwards.
            return loaded() ? minAura.get() : defaultMinAura;
        }

        @Override
        public double getMaxAura() {
            return loaded() ? maxAura.get() : defaultMaxAura;
        }

        @Override
        public double getMinMagicule() {
            return loaded() ? minMagicule.get() : defaultMinMagicule;
        }

        @Override
        public double getMaxMagicule() {
            return loaded() ? maxMagicule.get() : defaultMaxMagicule;
        }

        @Override
        public double getSize() {
            return loaded() ? size.get() : defaultSize;
        }

        @Override
        public double getMaxHealth() {
            return loaded() ? maxHealth.get() : defaultMaxHealth;
        }

        @Override
        public double getMaxSpiritualHealth() {
            return loaded() ? maxSpiritualHealth.get() : defaultMaxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return loaded() ? attack.get() : defaultAttack;
        }

        @Override
        public double getAttackSpeed() {
            // Before loading this is always 0.0, because defaultAttackSpeed is fixed and does not
            // come from the race table.
            return loaded() ? attackSpeed.get() : defaultAttackSpeed;
        }

        @Override
        public double getKnockbackResistance() {
            return loaded() ? knockbackResistance.get() : defaultKnockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return loaded() ? movementSpeed.get() : defaultMovementSpeed;
        }

        @Override
        public double getSwimSpeed() {
            return loaded() ? swimSpeed.get() : defaultSwimSpeed;
        }
    }

    /**
     * Shared values under the "system" section; unlike RaceStats they have no default copies, so
     * they are only read through the handles.
     */
    public static final class SystemValues {
        public final ModConfigSpec.DoubleValue highEpDropThreshold;
        public final ModConfigSpec.DoubleValue bossHealthThreshold;
        public final ModConfigSpec.IntValue sunlightInterval;
        public final ModConfigSpec.DoubleValue sunlightBaseDamage;
        public final ModConfigSpec.DoubleValue darkDamageMultiplier;
        public final ModConfigSpec.DoubleValue holyDamageMultiplier;
        public final ModConfigSpec.DoubleValue lightDamageMultiplier;
        public final ModConfigSpec.DoubleValue ancientBoneRelicDropChance;
        public final ModConfigSpec.IntValue ritualHoldTicks;
        public final ModConfigSpec.IntValue voidTicksForCavalier;
        public final ModConfigSpec.IntValue voidTicksForOverlord;

        SystemValues(ModConfigSpec.Builder builder) {
            this.highEpDropThreshold = builder.defineInRange("highEpDropThreshold", 500_000D, 1D, Double.MAX_VALUE);
            this.bossHealthThreshold = builder.defineInRange("bossHealthThreshold", 500D, 1D, Double.MAX_VALUE);
            // The tick-based values, including the ritual hold and void ticks below, all have a
            // floor of 20.
            this.sunlightInterval = builder.defineInRange("sunlightInterval", 80, 20, Integer.MAX_VALUE);
            this.sunlightBaseDamage = builder.defineInRange("sunlightBaseDamage", 2.0D, 0.0D, Double.MAX_VALUE);
            // The ranges fix which way each multiplier can act: the dark multiplier stays between
            // 0 and 1, while holy and light stay between 1 and 100.
            this.darkDamageMultiplier = builder.defineInRange("darkDamageMultiplier", 0.55D, 0.0D, 1.0D);
            this.holyDamageMultiplier = builder.defineInRange("holyDamageMultiplier", 1.45D, 1.0D, 100.0D);
            this.lightDamageMultiplier = builder.defineInRange("lightDamageMultiplier", 1.35D, 1.0D, 100.0D);
            // The drop chance is a probability limited to 0–1, defaulting to one in ten.
            this.ancientBoneRelicDropChance = builder.defineInRange("ancientBoneRelicDropChance", 0.10D, 0.0D, 1.0D);
            this.ritualHoldTicks = builder.defineInRange("ritualHoldTicks", 100, 20, Integer.MAX_VALUE);
            this.voidTicksForCavalier = builder.defineInRange("voidTicksForCavalier", 1200, 20, Integer.MAX_VALUE);
            this.voidTicksForOverlord = builder.defineInRange("voidTicksForOverlord", 2400, 20, Integer.MAX_VALUE);
        }
    }
}
