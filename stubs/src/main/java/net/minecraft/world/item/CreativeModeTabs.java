// Stand-in for Minecraft 1.21.1: keys of the vanilla creative tabs the mod fills; the tabs are registered in BuiltInRegistries.CREATIVE_MODE_TAB.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat", () -> new ItemStack(Items.NETHERITE_INGOT));
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = register("ingredients", () -> new ItemStack(Items.DIAMOND));

    /**
     * Registers each tab when this class loads, with icons other than the game's, which registers
     * its tabs in a bootstrap step.
     */
    private static ResourceKey<CreativeModeTab> register(String name, java.util.function.Supplier<ItemStack> icon) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key,
                CreativeModeTab.builder().title(Component.translatable("itemGroup." + name)).icon(icon).build());
        return key;
    }
}
