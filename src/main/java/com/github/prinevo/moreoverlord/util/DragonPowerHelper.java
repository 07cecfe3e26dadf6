/*
 * Temporarily adds flat bonuses to a caster's resistance degradation, law degradation and magic
 * interference attributes while one action runs, then removes them. Each bonus is a transient
 * modifier under a fixed id, so a later call replaces it instead of stacking another. A finally
 * block removes the bonuses even if the action throws. safeFloat is separate and squeezes a double
 * into a non-negative float.
 */
package com.github.prinevo.moreoverlord.util;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class DragonPowerHelper {
    /**
     * These fixed ids identify the helper's modifiers on any entity, and clear() relies on them to
     * remove exactly those modifiers.
     */
    private static final ResourceLocation RESISTANCE_ID = ResourceLocation.fromNamespaceAndPath(
            "tensuramoreoverlord", "dragon_reality_resistance_degradation"
    );
    private static final ResourceLocation LAW_ID = ResourceLocation.fromNamespaceAndPath(
            "tensuramoreoverlord", "dragon_reality_law_degradation"
    );
    private static final ResourceLocation MAGIC_INTERFERENCE_ID = ResourceLocation.fromNamespaceAndPath(
            "tensuramoreoverlord", "dragon_reality_magic_interference"
    );

    private DragonPowerHelper() {}

    public static void withDragonDegradation(LivingEntity caster,
                                             double resistanceDegradation,
                                             double lawDegradation,
                                             double magicInterference,
                                             Runnable action) {
        // getAttribute returns null for an entity that lacks the attribute, which is why add() and
        // clear() both check for null.
        AttributeInstance resistance = caster.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        AttributeInstance law = caster.getAttribute(TensuraAttributes.LAW_DEGRADATION);
        AttributeInstance interference = caster.getAttribute(TensuraAttributes.MAGIC_INTERFERENCE);

        // Clearing first removes any leftover modifier with the same id, so only the values passed
        // to this call apply during the action.
        clear(resistance, RESISTANCE_ID);
        clear(law, LAW_ID);
        clear(interference, MAGIC_INTERFERENCE_ID);

        try {
            add(resistance, RESISTANCE_ID, resistanceDegradation);
            add(law, LAW_ID, lawDegradation);
            add(interference, MAGIC_INTERFERENCE_ID, magicInterference);
            action.run();
        } finally {
            clear(resistance, RESISTANCE_ID);
            clear(law, LAW_ID);
            clear(interference, MAGIC_INTERFERENCE_ID);
        }
    }

    private static void add(AttributeInstance instance, ResourceLocation id, double value) {
        // Zero, negative and NaN values are skipped because NaN > 0 is false; for example,
        // magicInterference = 0 leaves that attribute untouched.
        if (instance != null && value > 0.0d) {
            instance.addOrUpdateTransientModifier(new AttributeModifier(
                    id,
                    value,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void clear(AttributeInstance instance, ResourceLocation id) {
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    public static float safeFloat(double value) {
        // NaN and non-positive inputs become 0, so the result is never negative or NaN.
        if (Double.isNaN(value) || value <= 0.0d) {
            return 0.0F;
        }
        // Caps large inputs instead of letting the cast overflow: both 1e40 and positive infinity
        // become Float.MAX_VALUE, while 2.5 stays 2.5f.
        return (float) Math.min(value, Float.MAX_VALUE);
    }
}
