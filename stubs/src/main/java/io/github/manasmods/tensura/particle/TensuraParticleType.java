// Stand-in for Tensura: a parameterless Tensura particle type (its own particle options).
package io.github.manasmods.tensura.particle;

import net.minecraft.core.particles.SimpleParticleType;

public class TensuraParticleType extends SimpleParticleType {
    public TensuraParticleType(boolean overrideLimiter) {
        super(overrideLimiter);
    }
}
