// Stand-in for Minecraft 1.21.1: the vanilla blocks the mod names (vanilla hardness), registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only these seven blocks exist here, whereas Minecraft registers every vanilla block; air gets
 * only the air flag, not no-collision.
 */
public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block GOLD_BLOCK = register("gold_block", BlockBehaviour.Properties.of().strength(3.0F, 6.0F));
    public static final Block DIAMOND_BLOCK = register("diamond_block", BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final Block NETHERITE_BLOCK = register("netherite_block", BlockBehaviour.Properties.of().strength(50.0F, 1200.0F));
    public static final Block REDSTONE_BLOCK = register("redstone_block", BlockBehaviour.Properties.of().strength(5.0F, 6.0F));

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(properties));
    }
}
