// Stand-in for Minecraft 1.21.1: the vanilla data component types the items here use.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Unit;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");

    /**
     * Types carry no codecs here, so none of these components can be saved or synced; Minecraft
     * builds each one with its persistent and network codecs.
     */
    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                DataComponentType.<T>builder().build());
    }
}
