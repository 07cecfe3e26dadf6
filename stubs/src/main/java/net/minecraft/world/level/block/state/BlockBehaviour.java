// Stand-in for Minecraft 1.21.1: shared block behaviour and its Properties (hardness, blast resistance, air).
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    /**
     * Holds only hardness, blast resistance and air; Minecraft's Properties also sets sound, light
     * and collision.
     */
    public static class Properties {
        float destroyTime;
        float explosionResistance;
        boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
