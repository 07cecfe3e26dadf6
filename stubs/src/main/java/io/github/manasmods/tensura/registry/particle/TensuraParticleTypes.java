// Stand-in for Tensura: Tensura's particle types, registered as tensura:<name> in the particle type registry.
package io.github.manasmods.tensura.registry.particle;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.particle.TensuraParticleType;
import io.github.manasmods.tensura.particle.option.SpiritParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;

public final class TensuraParticleTypes {
    private static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create("tensura", Registries.PARTICLE_TYPE);

    public static final RegistrySupplier<TensuraParticleType> BATS_MODE = simple("bats_mode");
    public static final RegistrySupplier<TensuraParticleType> BLACK_FIRE = simple("black_fire");
    public static final RegistrySupplier<TensuraParticleType> BLACK_LIGHTNING_EFFECT = simple("black_lightning_effect");
    public static final RegistrySupplier<TensuraParticleType> BLACK_LIGHTNING_SPARK = simple("black_lightning_spark");
    public static final RegistrySupplier<TensuraParticleType> DARK_PURPLE_LIGHTNING_SPARK = simple("dark_purple_lightning_spark");
    public static final RegistrySupplier<TensuraParticleType> DARK_RED_LIGHTNING_SPARK = simple("dark_red_lightning_spark");
    public static final RegistrySupplier<TensuraParticleType> PURPLE_LIGHTNING_SPARK = simple("purple_lightning_spark");
    public static final RegistrySupplier<TensuraParticleType> RED_FIRE = simple("red_fire");
    public static final RegistrySupplier<TensuraParticleType> SOUL = simple("soul");
    public static final RegistrySupplier<ParticleType<SpiritParticleOptions>> SPIRIT =
            PARTICLES.register("spirit", () -> new ParticleType<SpiritParticleOptions>(false));

    public static void init() {
        PARTICLES.register();
    }

    private static RegistrySupplier<TensuraParticleType> simple(String name) {
        return PARTICLES.register(name, () -> new TensuraParticleType(false));
    }
}
