// Stand-in for Tensura: race configuration; Default holds a race's base stats (energy ranges and attributes).
package io.github.manasmods.tensura.config.race;

public final class RaceConfig {

    // Base stats of a race. Health, attack and knockback resistance are base values; size, attack speed,
    // movement speed and swim speed are fractions added to the base (0.1 = +10%).
    public static class Default {
        private final double minAura;
        private final double maxAura;
        private final double minMagicule;
        private final double maxMagicule;
        private final double size;
        private final double maxHealth;
        private final double maxSpiritualHealth;
        private final double attack;
        private final double attackSpeed;
        private final double knockbackResistance;
        private final double movementSpeed;
        private final double swimSpeed;

        public Default() {
            this(1_000.0D, 2_000.0D, 1_000.0D, 2_000.0D, 0.0D, 20.0D, 40.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        public Default(double minAura, double maxAura, double minMagicule, double maxMagicule, double size, double maxHealth,
                       double maxSpiritualHealth, double attack, double attackSpeed, double knockbackResistance,
                       double movementSpeed, double swimSpeed) {
            this.minAura = minAura;
            this.maxAura = maxAura;
            this.minMagicule = minMagicule;
            this.maxMagicule = maxMagicule;
            this.size = size;
            this.maxHealth = maxHealth;
            this.maxSpiritualHealth = maxSpiritualHealth;
            this.attack = attack;
            this.attackSpeed = attackSpeed;
            this.knockbackResistance = knockbackResistance;
            this.movementSpeed = movementSpeed;
            this.swimSpeed = swimSpeed;
        }

        public double getMinAura() {
            return minAura;
        }

        public double getMaxAura() {
            return maxAura;
        }

        public double getMinMagicule() {
            return minMagicule;
        }

        public double getMaxMagicule() {
            return maxMagicule;
        }

        public double getSize() {
            return size;
        }

        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        public double getAttack() {
            return attack;
        }

        public double getAttackSpeed() {
            return attackSpeed;
        }

        public double getKnockbackResistance() {
            return knockbackResistance;
        }

        public double getMovementSpeed() {
            return movementSpeed;
        }

        public double getSwimSpeed() {
            return swimSpeed;
        }
    }
}
