// Stand-in for Minecraft 1.21.1: an entity's attribute instances, created on demand from each attribute's default.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null && instance.getModifier(id) != null;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }

    public double getModifierValue(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeModifier modifier = getInstance(attribute).getModifier(id);
        if (modifier == null) throw new IllegalArgumentException("No modifier " + id + " on " + attribute.getRegisteredName());
        return modifier.amount();
    }

    public Collection<AttributeInstance> getInstances() {
        return Collections.unmodifiableCollection(attributes.values());
    }

    /** Copies every instance's base value and permanent modifiers from another map. */
    public void assignAllValues(AttributeMap other) {
        other.attributes.forEach((attribute, instance) -> getInstance(attribute).replaceFrom(instance));
    }
}
