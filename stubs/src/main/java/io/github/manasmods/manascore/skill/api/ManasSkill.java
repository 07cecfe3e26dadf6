// Stand-in for ManasCore: base class of skills; the hooks are called through ManasSkillInstance by the host's key path and tick.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public abstract class ManasSkill {
    @Nullable
    public ResourceLocation getRegistryName() {
        return SkillRegistry.SKILLS.getId(this);
    }

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    @Nullable
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        if (id == null) return null;
        return Component.translatable(id.getNamespace() + ".skill." + id.getPath());
    }

    @Nullable
    public ResourceLocation getSkillIcon() {
        return null;
    }

    public int getMaxMastery() {
        return 100;
    }

    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return getModes(instance) > 1;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modes = getModes(instance);
        if (modes <= 1) return 0;
        return Math.floorMod(reverse ? mode - 1 : mode + 1, modes);
    }

    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    public void addHeldAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
    }

    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return getClass().getSimpleName() + "[" + (id == null ? "unregistered" : id) + "]";
    }
}
