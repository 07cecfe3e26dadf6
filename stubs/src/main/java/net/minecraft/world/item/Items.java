// Stand-in for Minecraft 1.21.1: the vanilla items the mod names, registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * A plain Item here; the game's air item is its own AirItem class.
     */
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item BONE = register("bone", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    /**
     * These block items are plain Items tied to no block, whereas the game registers them as
     * BlockItems that place their block.
     */
    public static final Item DIAMOND_BLOCK = register("diamond_block", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item EMERALD_BLOCK = register("emerald_block", new Item.Properties());
    public static final Item GOLD_BLOCK = register("gold_block", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item.Properties());
    public static final Item NETHERITE_BLOCK = register("netherite_block", new Item.Properties().fireResistant());
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties().fireResistant());
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item ZOMBIE_HEAD = register("zombie_head", new Item.Properties().rarity(Rarity.UNCOMMON));

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
