// Stand-in for Minecraft 1.21.1: factory of damage sources; damage types are looked up by key (unknown keys are created on demand).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public class DamageSources {
    private static final Registry<DamageType> DAMAGE_TYPES = new Registry<>(Registries.DAMAGE_TYPE);
    private static final Map<ResourceKey<DamageType>, DamageType> VANILLA = Map.of(
            DamageTypes.ON_FIRE, new DamageType("onFire", 0.0F),
            DamageTypes.GENERIC, new DamageType("generic", 0.0F),
            DamageTypes.MAGIC, new DamageType("magic", 0.0F),
            DamageTypes.MOB_ATTACK, new DamageType("mob", 0.1F),
            DamageTypes.PLAYER_ATTACK, new DamageType("player", 0.1F));

    /** The registered holder of a damage type key; a key not seen before is registered with its path as message id. */
    public static synchronized Holder.Reference<DamageType> holder(ResourceKey<DamageType> key) {
        return DAMAGE_TYPES.getHolder(key).orElseGet(() -> Registry.registerForHolder(DAMAGE_TYPES, key,
                VANILLA.getOrDefault(key, new DamageType(key.location().getPath(), 0.1F))));
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }
}
