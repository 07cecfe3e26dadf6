// Stand-in for Tensura: the keys of Tensura's damage types and a plain entity damage source of one of them.
package io.github.manasmods.tensura.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TensuraDamageTypes {
    public static final ResourceKey<DamageType> MAGIC_GENERIC = key("magic");
    public static final ResourceKey<DamageType> FEAR = key("fear");
    public static final ResourceKey<DamageType> HOLY = key("holy");
    public static final ResourceKey<DamageType> DARKNESS_ELEMENTAL = key("darkness_elemental");
    public static final ResourceKey<DamageType> LIGHT_ELEMENTAL = key("light_elemental");
    public static final ResourceKey<DamageType> GRAVITY_ELEMENTAL = key("gravity_elemental");
    public static final ResourceKey<DamageType> SPACE_ELEMENTAL = key("space_elemental");

    public static void init() {
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, Entity entity) {
        return level.damageSources().source(type, entity);
    }
}
