// Stand-in for Minecraft 1.21.1: a registered kind of particle.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

public class ParticleType<T extends ParticleOptions> {

    /**
     * Drops the flag; Minecraft keeps it for getOverrideLimiter().
     */
    public ParticleType(boolean overrideLimiter) {
    }

    @Override
    public String toString() {
        Object key = BuiltInRegistries.PARTICLE_TYPE.getKey(this);
        return key != null ? key.toString() : super.toString();
    }
}
