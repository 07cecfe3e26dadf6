/*
 * Grants a toggled defensive stance to entities that pass OverlordUndeadHandler.isDoomKnight, and
 * exposes two pressed actions. Toggling on adds four flat attribute modifiers, and toggling off
 * removes them again by the same ids. While the stance is toggled, onTick refreshes its buffs once
 * per second and drags nearby hostile mobs onto the user. onPressed gates both actions on the same
 * knight check and on that mode's cooldown. mode 1 pulls a crowd around the looked-at target, and
 * any other mode heals the user and blasts enemies away from it.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class DoomKnightAuthoritySkill extends OverlordIntrinsicSkillBase {

    /**
     * Each modifier id is shared by onToggleOn and onToggleOff, so removal finds exactly the
     * modifier that toggling on added.
     */
    private static final ResourceLocation ARMOR = id("doom_knight_armor");
    private static final ResourceLocation TOUGHNESS = id("doom_knight_toughness");
    private static final ResourceLocation KNOCKBACK = id("doom_knight_knockback");
    private static final ResourceLocation HEALTH = id("doom_knight_health");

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
        // Only mode 1 maps to black_challenge, and every other mode falls to last_wall, matching
        // the dispatch in onPressed.
        return mode == 1 ? "doom_knight_authority.black_challenge" : "doom_knight_authority.last_wall";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return OverlordUndeadHandler.isDoomKnight(entity);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled() && OverlordUndeadHandler.isDoomKnight(entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // canTick already filters on toggle and knight state, but the checks are repeated here.
        // The modulo-20 gate runs the body once every 20 ticks.
        if (!instance.isToggled() || !OverlordUndeadHandler.isDoomKnight(entity) || entity.level().isClientSide() || entity.tickCount % 20 != 0) {
            return;
        }
        // Each effect lasts 80 ticks at amplifier 4 (level V) and is reapplied every 20 ticks, so
        // it never lapses while the stance stays on.
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 80, 4, false, false, false));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.REINFORCEMENT), 80, 4, false, false, false));
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 80, 4, false, false, false));
        if (entity.level() instanceof ServerLevel level) {
            // Only Mob instances are collected because only they have setTarget. The box is the
            // user's bounding box grown 18 blocks on every side.
            List<Mob> mobs = level.getEntitiesOfClass(Mob.class, entity.getBoundingBox().inflate(18.0D), mob -> mob.isAlive() && !mob.isAlliedTo(entity));
            for (Mob mob : mobs) {
                mob.setTarget(entity);
                mob.setLastHurtByMob(entity);
                // The pull is a unit vector from the mob toward the user scaled to 0.45. Only x
                // and z are used, with a fixed 0.05 lift, so mobs slide toward the user rather
                // than fly.
                Vec3 pull = entity.position().subtract(mob.position()).normalize().scale(0.45D);
                mob.setDeltaMovement(mob.getDeltaMovement().add(pull.x, 0.05D, pull.z));
            }
        }
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // The knight check is made here as well, so a non-knight toggling on gains no modifiers.
        // onToggleOff has no such check, so removal always runs.
        if (!OverlordUndeadHandler.isDoomKnight(entity)) {
            return;
        }
        // All four bonuses are flat ADD_VALUE amounts. For example, max health rises by 560 on top
        // of whatever the entity already had.
        add(entity.getAttribute(Attributes.ARMOR), ARMOR, 196.0D, AttributeModifier.Operation.ADD_VALUE);
        add(entity.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS, 126.0D, AttributeModifier.Operation.ADD_VALUE);
        add(entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE), KNOCKBACK, 5.25D, AttributeModifier.Operation.ADD_VALUE);
        add(entity.getAttribute(Attributes.MAX_HEALTH), HEALTH, 560.0D, AttributeModifier.Operation.ADD_VALUE);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        remove(entity.getAttribute(Attributes.ARMOR), ARMOR);
        remove(entity.getAttribute(Attributes.ARMOR_TOUGHNESS), TOUGHNESS);
        remove(entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE), KNOCKBACK);
        remove(entity.getAttribute(Attributes.MAX_HEALTH), HEALTH);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // A cooldown is tracked per mode, so one action cooling down does not block the other.
        if (!OverlordUndeadHandler.isDoomKnight(entity) || instance.onCoolDown(mode)) {
            return;
        }
        if (mode == 1) {
            blackChallenge(instance, entity, mode);
        } else {
            lastWall(instance, entity, mode);
        }
    }

    private static void lastWall(ManasSkillInstance instance, LivingEntity entity, int mode) {
        entity.heal(126.0F);
        // Absorption amplifier 27 is level 28, lasting 560 ticks, while resistance and magic
        // barrier last 360 ticks.
        entity.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 560, 27, false, false));
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 360, 5, false, false));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 360, 6, false, false, false));
        if (entity.level() instanceof ServerLevel level) {
            // The user is excluded explicitly, and allied entities are skipped, so only hostile
            // living entities within 12 blocks are hit.
            List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(12.0D), target -> target != entity && target.isAlive() && !target.isAlliedTo(entity));
            for (LivingEntity target : targets) {
                target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.FEAR, entity), 56.0F);
                // The push runs from the user outward, the reverse of the pulls elsewhere, with
                // 4.2 horizontal and a fixed 1.4 upward so targets are launched away.
                Vec3 push = target.position().subtract(entity.position()).normalize().scale(4.2D);
                target.setDeltaMovement(target.getDeltaMovement().add(push.x, 1.4D, push.z));
            }
            level.sendParticles(ParticleTypes.SOUL, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(), 160, 3.0D, 2.0D, 3.0D, 0.08D);
            level.sendParticles(TensuraParticleTypes.BLACK_LIGHTNING_EFFECT.get(), entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(), 60, 2.5D, 1.5D, 2.5D, 0.04D);
        }
        // The guard grant, mastery point and 85 cooldown apply even when no target was in range,
        // unlike blackChallenge.
        OverlordUndeadData.addFortressGuard(entity, 7);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(85, mode);
    }

    private static void blackChallenge(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // The anchor is whatever entity the user is targeting within 42 blocks. A miss, self or
        // dead target ends the action before any cost.
        LivingEntity core = ObjectSelectionHelper.getTargetingEntity(entity, 42.0D, false, true);
        if (core == null || core == entity || !core.isAlive()) {
            return;
        }
        int affected = 0;
        if (entity.level() instanceof ServerLevel level) {
            // The search box is centered on the targeted entity, not the user. The targeted entity
            // itself passes the filter unless it is allied.
            List<LivingEntity> enemies = level.getEntitiesOfClass(LivingEntity.class, core.getBoundingBox().inflate(17.5D), target -> target != entity && target.isAlive() && !target.isAlliedTo(entity));
            for (LivingEntity enemy : enemies) {
                enemy.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.FEAR, entity), 42.0F);
                enemy.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 220, 3, false, false, false));
                if (enemy instanceof Mob mob) {
                    mob.setTarget(entity);
                    mob.setLastHurtByMob(entity);
                }
                Vec3 pull = entity.position().subtract(enemy.position()).normalize().scale(2.8D);
                enemy.setDeltaMovement(enemy.getDeltaMovement().add(pull.x, 0.35D, pull.z));
                affected++;
            }
        }
        // If nothing was hit, the method returns before the particles, guard, mastery and
        // cooldown, so a wasted press costs nothing.
        if (affected <= 0) {
            return;
        }
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(TensuraParticleTypes.BLACK_LIGHTNING_SPARK.get(), entity.getX(), entity.getY() + entity.getBbHeight() * 0.55D, entity.getZ(), 120, 4.0D, 2.0D, 4.0D, 0.12D);
        }
        // Guard scales with the crowd: three enemies affected gives 21.
        OverlordUndeadData.addFortressGuard(entity, affected * 7);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(34, mode);
    }
}
