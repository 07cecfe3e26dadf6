// Stand-in for Minecraft 1.21.1: keys of the vanilla damage types used here.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /**
     * Only five keys here; the game declares many more, like fall.
     */
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }
}
