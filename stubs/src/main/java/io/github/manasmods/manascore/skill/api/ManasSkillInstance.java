// Stand-in for ManasCore: one entity's learned copy of a skill (mastery, toggle, per-mode cooldowns, tag); hooks hand on to the skill.
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.TreeMap;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private boolean toggled;
    private boolean temporarySkill;
    private final Map<Integer, Integer> coolDowns = new TreeMap<>();
    @Nullable
    private CompoundTag tag;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    @Nullable
    public ResourceLocation getSkillId() {
        return SkillRegistry.SKILLS.getId(skill);
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
        markDirty();
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= skill.getMaxMastery();
    }

    public void addMasteryPoint(LivingEntity entity) {
        if (isMastered(entity)) return;
        setMastery(Math.min(skill.getMaxMastery(), mastery + 1));
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    public boolean isTemporarySkill() {
        return temporarySkill;
    }

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    public void setCoolDown(int coolDown, int mode) {
        if (coolDown <= 0) coolDowns.remove(mode);
        else coolDowns.put(mode, coolDown);
        markDirty();
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    /** Counts every running per-mode cooldown down by one tick. */
    public void decreaseCoolDown() {
        if (coolDowns.isEmpty()) return;
        coolDowns.replaceAll((mode, ticks) -> ticks - 1);
        coolDowns.values().removeIf(ticks -> ticks <= 0);
    }

    public boolean canIgnoreCoolDown(LivingEntity entity, int mode) {
        return skill.canIgnoreCoolDown(this, entity, mode);
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /**
     * Empty in this stub, so setMastery, setToggled and setCoolDown record no change; ManasCore's
     * skill instance sets a dirty flag here that marks it as changed.
     */
    public void markDirty() {
    }

    public int getModes() {
        return skill.getModes(this);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        return skill.onHeld(this, entity, heldTicks, mode);
    }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        skill.onRelease(this, entity, heldTicks, keyNumber, mode);
    }

    public void removeAttributeModifiers(LivingEntity entity, int mode) {
        skill.removeAttributeModifiers(this, entity, mode);
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    public void onTick(LivingEntity entity) {
        skill.onTick(this, entity);
    }

    public boolean canTick(LivingEntity entity) {
        return skill.canTick(this, entity);
    }

    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public void onLearnSkill(LivingEntity entity) {
        skill.onLearnSkill(this, entity);
    }

    @Override
    public String toString() {
        return "ManasSkillInstance[" + skill + ", mastery=" + mastery + ", toggled=" + toggled + ", coolDowns=" + coolDowns + "]";
    }
}
