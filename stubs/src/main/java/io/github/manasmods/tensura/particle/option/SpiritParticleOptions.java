// Stand-in for Tensura: options of the spirit particle (orbit centre and radius, colour, scale, life).
package io.github.manasmods.tensura.particle.option;

import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public record SpiritParticleOptions(double centerX, double centerY, double centerZ, double radius,
                                    float red, float green, float blue, float alpha, float scale, int life)
        implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return TensuraParticleTypes.SPIRIT.get();
    }
}
