// Stand-in for Tensura: the base of spells; runs the cast while the key is held (casting time, one cast at a time, slowdown).
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public class Magic extends Skill {
    public enum MagicType {
        SPIRITUAL, ASPECTUAL
    }

    public static final double CASTING_SLOWDOWN = -0.5D;

    public Magic(MagicType magicType) {
        super(SkillType.COMMON);
    }

    @Nullable
    public MutableComponent getColoredName() {
        return getName();
    }

    public int getDefaultCastTime() {
        return 20;
    }

    public int getMasteryCastTime() {
        return getDefaultCastTime() / 2;
    }

    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity) {
        int baseTime = instance.isMastered(entity) ? getMasteryCastTime() : getDefaultCastTime();
        return getCastingTime(instance, entity, baseTime, hasChantAnnulment(entity));
    }

    // Chant speed works as a plain percentage: 100 chant speed halves the time. Chant Annulment halves it again.
    public int getCastingTime(ManasSkillInstance instance, LivingEntity entity, int time, boolean chantAnnulment) {
        if (time <= 0) return 0;
        AttributeInstance chant = entity.getAttribute(TensuraAttributes.CHANT_SPEED);
        double chantSpeed = chant == null ? 0.0D : Math.max(0.0D, chant.getValue());
        double ticks = time * 100.0D / (100.0D + chantSpeed);
        if (chantAnnulment) ticks /= 2.0D;
        return Math.max(0, (int) Math.floor(ticks));
    }

    public boolean isInstantCast(ManasSkillInstance instance, LivingEntity entity) {
        return getCastingTime(instance, entity) <= 0;
    }

    // Only one cast at a time: another spell's casting modifier on movement speed blocks this one.
    public boolean isCastingBlocked(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance movement = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement == null) return false;
        ResourceLocation own = getCastingModifierId(instance);
        for (AttributeModifier modifier : movement.getModifiers()) {
            ResourceLocation id = modifier.id();
            if (isCastingModifier(id) && !id.equals(own)) return true;
        }
        return false;
    }

    public static boolean isCastingModifier(ResourceLocation id) {
        return id.getNamespace().equals("tensura") && id.getPath().endsWith("_casting");
    }

    public ResourceLocation getCastingModifierId(ManasSkillInstance instance) {
        return ResourceLocation.fromNamespaceAndPath("tensura", instance.getSkillId().getPath() + "_casting");
    }

    public boolean isCasting(ManasSkillInstance instance, LivingEntity entity) {
        AttributeInstance movement = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        return movement != null && movement.hasModifier(getCastingModifierId(instance));
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        AttributeInstance movement = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        int castTime = getCastingTime(instance, entity);
        if (!isCasting(instance, entity)) {
            if (isCastingBlocked(instance, entity)) return false;
            if (movement != null) {
                movement.addOrUpdateTransientModifier(new AttributeModifier(getCastingModifierId(instance),
                        CASTING_SLOWDOWN, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            addHeldAttributeModifiers(instance, entity, mode);
        }
        if (entity instanceof Player player) applyCastingVisual(instance, player, heldTicks, mode, castTime);
        return !isInstantCast(instance, entity);
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        removeAttributeModifiers(instance, entity, mode);
    }

    @Override
    public void addHeldAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
    }

    @Override
    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
        AttributeInstance movement = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movement != null) movement.removeModifier(getCastingModifierId(instance));
    }

    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int heldTicks, int mode, int castTime) {
    }

    public DamageSource createSource(ManasSkillInstance instance, LivingEntity attacker, ResourceKey<DamageType> type, int mode) {
        return attacker.damageSources().source(type, attacker).tensura$setAbilityInstance(instance);
    }

    private static boolean hasChantAnnulment(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(ExtraSkills.CHANT_ANNULMENT.get()).isPresent();
    }
}
