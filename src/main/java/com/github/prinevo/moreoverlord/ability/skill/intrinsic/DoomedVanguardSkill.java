/*
 * Gives entities that pass OverlordUndeadHandler.isDoomWarrior an offensive toggle and two pressed
 * strikes. Toggling on multiplies attack damage and speed and adds flat resistance degradation,
 * and toggling off removes these by the same ids. While toggled, onTick damages and debuffs every
 * hostile within 8 blocks once per second. onPressed checks the warrior state and that mode's
 * cooldown. Mode 1 sweeps a frontal arc, and any other mode strikes the looked-at target. Both
 * strikes read the current attack damage, so the toggle's multiplier feeds into their damage.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DoomedVanguardSkill extends OverlordIntrinsicSkillBase {

    private static final ResourceLocation DAMAGE = id("doomed_vanguard_damage");
    private static final ResourceLocation SPEED = id("doomed_vanguard_speed");
    private static final ResourceLocation DEGRADE = id("doomed_vanguard_degrade");

    @NotNull
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Only mode 1 maps to grave_cleave, and all others map to bone_breaker, mirroring
        // onPressed.
        return mode == 1 ? "doomed_vanguard.grave_cleave" : "doomed_vanguard.bone_breaker";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return OverlordUndeadHandler.isDoomWarrior(entity);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled() && OverlordUndeadHandler.isDoomWarrior(entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // The aura fires only on ticks divisible by 20, so each enemy takes 42 damage about once
        // per second, not every tick.
        if (!instance.isToggled() || !OverlordUndeadHandler.isDoomWarrior(entity) || entity.level().isClientSide() || entity.tickCount % 20 != 0) {
            return;
        }
        if (entity.level() instanceof ServerLevel level) {
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(8.0D), target -> target != entity && target.isAlive() && !target.isAlliedTo(entity));
            for (LivingEntity target : targets) {
                target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), 42.0F);
                // Both debuffs last 120 ticks and are reapplied each second, so they persist while
                // enemies stay in the aura.
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 120, 2, false, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 120, 1, false, false, false));
            }
        }
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!OverlordUndeadHandler.isDoomWarrior(entity)) {
            return;
        }
        // ADD_MULTIPLIED_TOTAL scales the final value by one plus the amount. A base attack of 10
        // becomes 10 × 4.15 = 41.5, and speed is multiplied by 1.84.
        add(entity.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE, 3.15D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(entity.getAttribute(Attributes.MOVEMENT_SPEED), SPEED, 0.84D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION), DEGRADE, 14.0D, AttributeModifier.Operation.ADD_VALUE);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        remove(entity.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE);
        remove(entity.getAttribute(Attributes.MOVEMENT_SPEED), SPEED);
        remove(entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION), DEGRADE);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!OverlordUndeadHandler.isDoomWarrior(entity) || instance.onCoolDown(mode)) {
            return;
        }
        if (mode == 1) {
            graveCleave(instance, entity, mode);
        } else {
            boneBreaker(instance, entity, mode);
        }
    }

    private static void boneBreaker(ManasSkillInstance instance, LivingEntity entity, int mode) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 14.0D, false, true);
        if (target == null || target == entity || !target.isAlive()) {
            return;
        }
        // For example, an attack value of 10 gives 70 + 94.5 = 164.5 damage.
        float damage = (float) (70.0D + entity.getAttributeValue(Attributes.ATTACK_DAMAGE) * 9.45D);
        // This is an execute bonus. A target with 100 max health at 45 health or less qualifies,
        // so 164.5 becomes 658.
        if (target.getHealth() <= target.getMaxHealth() * 0.45F) {
            damage *= 4.0F;
        }
        target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), damage);
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 240, 5, false, false, false));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 180, 4, false, false, false));
        // The velocity is purely downward at 3.15, slamming the target toward the ground with no
        // horizontal shove.
        target.setDeltaMovement(target.getDeltaMovement().add(0.0D, -3.15D, 0.0D));
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(TensuraParticleTypes.DARK_RED_LIGHTNING_SPARK.get(), target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(), 70, 1.2D, 1.2D, 1.2D, 0.12D);
            level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.6D, target.getZ(), 60, 1.0D, 1.0D, 1.0D, 0.15D);
        }
        // Unlike graveCleave, the mark, mastery and cooldown here always follow a valid target,
        // since the hit is unconditional.
        OverlordUndeadData.addVanguardMark(entity, 7);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(17, mode);
    }

    private static void graveCleave(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // On the client, the method returns with no effect and no cooldown set.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        int hit = 0;
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(18.0D), target -> target != entity && target.isAlive() && !target.isAlliedTo(entity));
        for (LivingEntity target : targets) {
            double dx = target.getX() - entity.getX();
            double dz = target.getZ() - entity.getZ();
            // Skip targets that are behind the user
            if (dx * entity.getLookAngle().x + dz * entity.getLookAngle().z < -0.25D) {
                continue;
            }
            // For example, an attack value of 10 gives 56 + 59.5 = 115.5, or 288.75 after the 2.5×
            // low-health bonus below.
            float damage = (float) (56.0D + entity.getAttributeValue(Attributes.ATTACK_DAMAGE) * 5.95D);
            if (target.getHealth() <= target.getMaxHealth() * 0.45F) {
                damage *= 2.5F;
            }
            target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), damage);
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 140, 2, false, false, false));
            hit++;
        }
        // If no target was hit, the method stops before particles, mark, mastery and cooldown, so
        // the press costs nothing.
        if (hit <= 0) {
            return;
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, entity.getX(), entity.getY() + entity.getBbHeight() * 0.55D, entity.getZ(), 16, 4.0D, 1.0D, 4.0D, 0.0D);
        level.sendParticles(TensuraParticleTypes.DARK_RED_LIGHTNING_SPARK.get(), entity.getX(), entity.getY() + entity.getBbHeight() * 0.55D, entity.getZ(), 110, 4.5D, 1.2D, 4.5D, 0.16D);
        // The mark scales with targets hit, so four targets give 28.
        OverlordUndeadData.addVanguardMark(entity, hit * 7);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(25, mode);
    }
}
