// Stand-in for Tensura: item data components of spell-casting items (spell list, selected spell, mode).
package io.github.manasmods.tensura.registry.item.misc;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import java.util.List;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class TensuraDataComponents {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create("tensura", Registries.DATA_COMPONENT_TYPE);

    public static final RegistrySupplier<DataComponentType<List<ResourceLocation>>> SKILL_LIST =
            COMPONENTS.register("skill_list", () -> DataComponentType.<List<ResourceLocation>>builder().build());
    public static final RegistrySupplier<DataComponentType<ResourceLocation>> SKILL =
            COMPONENTS.register("skill", () -> DataComponentType.<ResourceLocation>builder().build());
    public static final RegistrySupplier<DataComponentType<Integer>> MODE =
            COMPONENTS.register("mode", () -> DataComponentType.<Integer>builder().build());

    public static void init() {
        COMPONENTS.register();
    }
}
