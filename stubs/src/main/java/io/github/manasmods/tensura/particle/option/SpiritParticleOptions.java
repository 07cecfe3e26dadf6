// Stand-in for Tensura: options of the spirit particle (orbit centre and radius, colour, scale, life).
package io.github.manasmods.tensura.particle.option;

import net.minecraft.core.particles.ParticleOptions;

public record SpiritParticleOptions(double centerX, double centerY, double centerZ, double radius,
                                    float red, float green, float blue, float alpha, float scale, int life)
        implements ParticleOptions {
}
