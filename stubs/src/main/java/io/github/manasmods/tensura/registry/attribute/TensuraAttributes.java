// Stand-in for Tensura: Tensura's entity attributes, registered as tensura:<name> in the attribute registry.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> CHANT_SPEED = register("chant_speed", 0.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> MAGIC_COST_MULTIPLIER = register("magic_cost_multiplier", 1.0D, 0.0D, 1024.0D);
    public static final Holder<Attribute> RESISTANCE_DEGRADATION = register("resistance_degradation", 0.0D, 0.0D, 1.0D);
    public static final Holder<Attribute> LAW_DEGRADATION = register("law_degradation", 0.0D, 0.0D, 1.0D);
    public static final Holder<Attribute> MAGIC_INTERFERENCE = register("magic_interference", 0.0D, -1024.0D, 1024.0D);
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule", 0.0D, 0.0D, Double.MAX_VALUE);
    public static final Holder<Attribute> MAX_AURA = register("max_aura", 0.0D, 0.0D, Double.MAX_VALUE);
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 20.0D, 0.0D, Double.MAX_VALUE);

    public static void init() {
    }

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("attribute.tensura." + name, defaultValue, min, max));
    }
}
