/*
 * Provides a toggleable intrinsic skill for entities that OverlordUndeadHandler treats as ghoul
 * kings. While toggled on, it applies three named attribute modifiers. Every 20 ticks on the
 * server it also restores low hunger for players and, when the user is hurt, drains weakened
 * enemies nearby. Pressing the key runs one of two mode-selected abilities: eating a held rotten
 * flesh for healing and buffs, or lunging at a targeted entity and damaging everything around it.
 * Both abilities record ravenous feasts through OverlordUndeadData, add mastery and set a cooldown
 * on their own mode slot.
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
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class GhoulKingHungerSkill extends OverlordIntrinsicSkillBase {
    /**
     * Fixed ids let onToggleOff remove exactly the modifiers that onToggleOn added.
     */
    private static final ResourceLocation SPEED = id("ghoul_king_speed");
    private static final ResourceLocation ATTACK = id("ghoul_king_attack");
    private static final ResourceLocation REACH = id("ghoul_king_reach");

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
        // Any mode other than 1, out-of-range values included, maps to corpse gorge.
        return mode == 1 ? "ghoul_king_hunger.hunger_pounce" : "ghoul_king_hunger.corpse_gorge";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return OverlordUndeadHandler.isGhoulKing(living);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled() && OverlordUndeadHandler.isGhoulKing(entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Runs once every 20 ticks, which is once per second at the normal tick rate, and only on
        // the server.
        if (!OverlordUndeadHandler.isGhoulKing(entity) || entity.level().isClientSide() || entity.tickCount % 20 != 0) {
            return;
        }

        // Players at food level 10 or below heal 14 and gain 4 food with a 2.0 saturation
        // modifier.
        if (entity instanceof Player player && player.getFoodData().getFoodLevel() <= 10) {
            entity.heal(14.0F);
            player.getFoodData().eat(4, 2.0F);
        }

        // The drain starts only at or below 75% health; for example, 300 out of a 400 maximum
        // qualifies.
        if (entity.getHealth() <= entity.getMaxHealth() * 0.75F && entity.level() instanceof ServerLevel level) {
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(9.0), candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
                // Each enemy in range at or below 65% health takes 35 damage and fatal poison, and
                // heals the user 10.5. Three such enemies heal 31.5 per second.
                if (target.getHealth() <= target.getMaxHealth() * 0.65F) {
                    target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), 35.0F);
                    target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON), 120, 1, false, false, false));
                    entity.heal(10.5F);
                }
            }
        }
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!OverlordUndeadHandler.isGhoulKing(entity)) {
            return;
        }
        // ADD_MULTIPLIED_TOTAL multiplies the final value by one plus the amount. Attack speed is
        // therefore ×6.95 and attack damage ×3.66, while reach gains a flat 14 blocks.
        add(entity.getAttribute(Attributes.ATTACK_SPEED), SPEED, 5.95, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(entity.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK, 2.66, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), REACH, 14.0, AttributeModifier.Operation.ADD_VALUE);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // Removal does not check ghoul king status, so the modifiers come off even if that status
        // is gone.
        remove(entity.getAttribute(Attributes.ATTACK_SPEED), SPEED);
        remove(entity.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK);
        remove(entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), REACH);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Cooldowns are checked per mode, so one mode's cooldown never blocks the other.
        if (!OverlordUndeadHandler.isGhoulKing(entity) || instance.onCoolDown(mode)) {
            return;
        }

        if (mode == 1) {
            hungerPounce(instance, entity, mode);
        } else {
            corpseGorge(instance, entity, mode);
        }
    }

    private static void corpseGorge(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Without rotten flesh in the main hand nothing happens, and no cooldown is set.
        if (!entity.getMainHandItem().is(Items.ROTTEN_FLESH)) {
            return;
        }

        entity.getMainHandItem().shrink(1);
        entity.heal(112.0F);
        // Amplifiers 6 and 4 give Strength VII and Speed V for 420 ticks.
        entity.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 420, 6, false, false));
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 420, 4, false, false));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE), 300, 2, false, false, false));

        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(TensuraParticleTypes.RED_FIRE.get(), entity.getX(), entity.getY() + entity.getBbHeight() * 0.45, entity.getZ(), 90, 1.1, 0.9, 1.1, 0.08);
            level.sendParticles(ParticleTypes.HEART, entity.getX(), entity.getY() + entity.getBbHeight() * 0.75, entity.getZ(), 28, 0.7, 0.6, 0.7, 0.05);
        }

        // Players at food level 6 or below record 28 feasts; everyone else, every non-player
        // included, records 14.
        OverlordUndeadData.addRavenousFeasts(entity, entity instanceof Player player && player.getFoodData().getFoodLevel() <= 6 ? 28 : 14);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(7, mode);
    }

    private static void hungerPounce(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Picks the targeted entity within 42 blocks.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 42.0, false, true);
        if (target == null || target == entity || !target.isAlive()) {
            return;
        }

        // The direction is normalized in 3D but only its x and z are used, scaled by 11.9, with a
        // fixed 2.24 upward. A target far above or below therefore gets a weaker horizontal
        // launch. A level target due east gives an x velocity of 11.9.
        Vec3 direction = target.position().subtract(entity.position()).normalize();
        entity.setDeltaMovement(direction.x * 11.9, 2.24, direction.z * 11.9);
        entity.hasImpulse = true;
        int hit = 0;
        if (entity.level() instanceof ServerLevel level) {
            // Damage is applied at once around the target's position, not when the user lands. The
            // chosen target takes 224 and every other enemy within the 9-block box takes 98.
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(9.0), candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
                float damage = near == target ? 224.0F : 98.0F;
                near.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), damage);
                near.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 160, 2, false, false, false));
                near.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON), 200, 2, false, false, false));
                hit++;
            }
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(), 70, 1.2, 1.2, 1.2, 0.08);
            level.sendParticles(TensuraParticleTypes.DARK_RED_LIGHTNING_SPARK.get(), target.getX(), target.getY() + target.getBbHeight() * 0.55, target.getZ(), 90, 1.4, 1.2, 1.4, 0.16);
            level.sendParticles(TensuraParticleTypes.BATS_MODE.get(), target.getX(), target.getY() + target.getBbHeight() * 0.65, target.getZ(), 28, 1.0, 1.0, 1.0, 0.06);
        }

        // Heals 21 per entity hit, but at least 35, so 3 hits heal 63. Feasts follow the same
        // rule, 7 per hit with a minimum of 7. If the level is not a server level, hit stays 0 and
        // only the minimums apply.
        entity.heal(Math.max(35.0F, hit * 21.0F));
        OverlordUndeadData.addRavenousFeasts(entity, Math.max(7, hit * 7));
        instance.addMasteryPoint(entity);
        instance.setCoolDown(20, mode);
    }
}
