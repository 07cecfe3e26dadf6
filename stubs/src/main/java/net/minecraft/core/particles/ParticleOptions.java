// Stand-in for Minecraft 1.21.1: what is passed when spawning a particle.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
