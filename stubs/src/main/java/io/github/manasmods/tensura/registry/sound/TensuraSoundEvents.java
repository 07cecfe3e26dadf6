// Stand-in for Tensura: Tensura's sound events, registered as tensura:<name> in the sound event registry.
package io.github.manasmods.tensura.registry.sound;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TensuraSoundEvents {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create("tensura", Registries.SOUND_EVENT);

    public static final RegistrySupplier<SoundEvent> BUFF_ACTIVATE = register("buff_activate");
    public static final RegistrySupplier<SoundEvent> DEBUFF_ACTIVATE = register("debuff_activate");
    public static final RegistrySupplier<SoundEvent> CAST_DARK = register("cast_dark");
    public static final RegistrySupplier<SoundEvent> CAST_FIRE = register("cast_fire");
    public static final RegistrySupplier<SoundEvent> CAST_LIGHTNING = register("cast_lightning");
    public static final RegistrySupplier<SoundEvent> CAST_SPACE = register("cast_space");
    public static final RegistrySupplier<SoundEvent> CAST_WIND = register("cast_wind");
    public static final RegistrySupplier<SoundEvent> ENERGY_DRAIN = register("energy_drain");
    public static final RegistrySupplier<SoundEvent> GENERIC_CAST_FAIL = register("generic_cast_fail");

    public static void init() {
        SOUNDS.register();
    }

    private static RegistrySupplier<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura", name)));
    }
}
