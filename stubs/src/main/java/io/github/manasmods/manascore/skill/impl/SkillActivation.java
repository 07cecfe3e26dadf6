// Stand-in for ManasCore: the host's key path (press, hold, release, toggle, scroll) and per-tick skill update.
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.LivingEntity;

public final class SkillActivation {

    private static boolean learned(LivingEntity entity, ManasSkillInstance instance) {
        SkillStorage storage = SkillStorage.peek(entity);
        return storage != null && storage.hasLearned(instance);
    }

    private static boolean offCoolDown(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return !instance.onCoolDown(mode) || instance.canIgnoreCoolDown(entity, mode);
    }

    public static boolean press(LivingEntity entity, ManasSkillInstance instance, int keyNumber, int mode) {
        if (!learned(entity, instance) || !offCoolDown(entity, instance, mode)) return false;
        instance.onPressed(entity, keyNumber, mode);
        return true;
    }

    public static boolean hold(LivingEntity entity, ManasSkillInstance instance, int heldTicks, int mode) {
        if (!learned(entity, instance) || !offCoolDown(entity, instance, mode)) return false;
        return instance.onHeld(entity, heldTicks, mode);
    }

    public static void release(LivingEntity entity, ManasSkillInstance instance, int heldTicks, int keyNumber, int mode) {
        if (!learned(entity, instance)) return;
        // Held modifiers (e.g. a spell's casting slowdown) end when the key is let go, before the release hook runs.
        instance.removeAttributeModifiers(entity, mode);
        if (!offCoolDown(entity, instance, mode)) return;
        instance.onRelease(entity, heldTicks, keyNumber, mode);
    }

    public static boolean toggle(LivingEntity entity, ManasSkillInstance instance) {
        if (!learned(entity, instance) || !instance.canBeToggled(entity)) return false;
        boolean on = !instance.isToggled();
        instance.setToggled(on);
        if (on) instance.onToggleOn(entity);
        else instance.onToggleOff(entity);
        SkillAPI.getSkillsFrom(entity).markDirty();
        return true;
    }

    /** Called by LivingEntity.tick once per tick. */
    public static void tick(LivingEntity entity) {
        SkillStorage storage = SkillStorage.peek(entity);
        if (storage == null) return;
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (!storage.hasLearned(instance)) continue;
            instance.decreaseCoolDown();
            if (instance.isToggled() && instance.canTick(entity)) instance.onTick(entity);
        }
    }
}
