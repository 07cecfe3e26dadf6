/*
 * Gives dragon lords three pressed modes, and an entity that OverlordDragonHandler.isDragonLord
 * rejects gets nothing from any of them. onPressed sends mode 0 to a self-buff of barriers and
 * senses. Mode 1 goes to a strike centred ahead of the caster's gaze, run through
 * DragonPowerHelper.withDragonDegradation. Mode 2 goes to a wide area that burdens and throws
 * non-allies while healing and buffing the caster and allies. Mastery raises amplifiers, reach and
 * radius, and each mode grants a mastery point and sets the cooldown slot that matches its own
 * mode index.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.handler.OverlordDragonHandler;
import com.github.prinevo.moreoverlord.util.DragonPowerHelper;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class HeavenlyDragonLordSkill extends Skill {
    public HeavenlyDragonLordSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Cycles through the three modes in either direction. Reverse adds 2 instead of
        // subtracting 1, so the value never goes negative before the modulo: mode 0 reversed gives
        // (0 + 2) % 3 = 2, and mode 2 forward gives 0.
        return reverse ? (mode + 2) % 3 : (mode + 1) % 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "heavenly_dragon_lord.living_continent";
            case 1 -> "heavenly_dragon_lord.stratosphere_crush";
            case 2 -> "heavenly_dragon_lord.ecosystem_command";
            // Any index outside 0 to 2 falls back to the superclass id.
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public @NotNull ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e2.png");
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // A non-dragon-lord gets no effect, no mastery point and no cooldown from any mode.
        if (!OverlordDragonHandler.isDragonLord(entity)) return;
        switch (mode) {
            case 0 -> livingContinent(instance, entity);
            case 1 -> stratosphereCrush(instance, entity);
            case 2 -> ecosystemCommand(instance, entity);
            default -> {}
        }
    }

    private void livingContinent(ManasSkillInstance instance, LivingEntity entity) {
        // All four buffs last 520 ticks. Mastery lifts the barrier amplifiers from 9 to 13 and the
        // sense and wind amplifiers from 5 to 8. The flags hide the particles but keep the icon.
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 520, instance.isMastered(entity) ? 13 : 9, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER), 520, instance.isMastered(entity) ? 13 : 9, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_SENSE), 520, instance.isMastered(entity) ? 8 : 5, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.WIND_PROTECTION), 520, instance.isMastered(entity) ? 8 : 5, false, false, true));
        // Only the particles need a server level; the effects, sound, mastery point and
        // cooldown-slot-0 run on whichever side calls this.
        if (entity.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() - 1, entity.getZ(), 260, 10, 2, 10, 0.04);
            level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 2, entity.getZ(), 220, 6, 3, 6, 0.06);
        }
        play(entity, TensuraSoundEvents.BUFF_ACTIVATE.get(), 1.1F, 0.55F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(80, 0);
    }

    private void stratosphereCrush(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // The centre is the eye position plus the unit look vector times 72 when mastered or 48
        // otherwise, so a mastered caster looking level strikes 72 blocks ahead at eye height.
        Vec3 center = entity.getEyePosition().add(entity.getLookAngle().normalize().scale(instance.isMastered(entity) ? 72 : 48));
        double radius = instance.isMastered(entity) ? 26 : 18;
        DamageSource source = entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity);
        // The target loop runs as the callback given to withDragonDegradation with the arguments
        // 6, 7 and 4. The particles, sound, mastery point and cooldown below run after that call
        // returns.
        DragonPowerHelper.withDragonDegradation(entity, 6, 7, 4, () -> {
            // A zero-size box at the centre inflated by the radius gives a cube 52 blocks wide
            // when mastered or 36 otherwise, not a sphere. The caster, dead entities and allies
            // are filtered out.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius), t -> t != entity && t.isAlive() && !t.isAlliedTo(entity))) {
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 260, 7, false, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 220, 5, false, false, false));
                // The damage is 2600 when mastered or 1500 otherwise, passed through safeFloat.
                target.hurt(source, DragonPowerHelper.safeFloat(instance.isMastered(entity) ? 2600 : 1500));
                // The downward push is added to the current motion, and hurtMarked makes the
                // server send the new velocity to clients.
                target.setDeltaMovement(target.getDeltaMovement().add(0, -3.2, 0));
                target.hurtMarked = true;
            }
        });
        // The particle spread scales with the radius; for example, radius 18 spreads the cloud
        // 12.6 blocks horizontally.
        level.sendParticles(ParticleTypes.CLOUD, center.x, center.y + 6, center.z, 320, radius * 0.7, 2.5, radius * 0.7, 0.04);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 12, radius * 0.18, radius * 0.18, radius * 0.18, 0.02);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 240, radius * 0.4, 3.5, radius * 0.4, 0.08);
        play(entity, TensuraSoundEvents.CAST_WIND.get(), 1.5F, 0.45F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(100, 1);
        entity.swing(InteractionHand.MAIN_HAND, true);
    }

    private void ecosystemCommand(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        double radius = instance.isMastered(entity) ? 80 : 56;
        int allies = 0;
        // Every living entity within 56 or 80 blocks of the caster's box is included, the caster
        // itself too. The caster therefore takes the else branch, being healed, buffed and counted
        // in allies.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius), LivingEntity::isAlive)) {
            if (target != entity && !target.isAlliedTo(entity)) {
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN), 220, 4, false, false, false));
                // Motion is replaced, not added. For a target 10 blocks due east, the unit
                // direction (1, 0, 0) becomes (1.8, -1.2, 0).
                target.setDeltaMovement(target.position().subtract(entity.position()).normalize().scale(1.8).add(0, -1.2, 0));
                target.hurtMarked = true;
            } else {
                // The heal never exceeds the target's max health: with 120 available, a target
                // whose max health is 80 heals 80.
                target.heal(Math.min(target.getMaxHealth(), instance.isMastered(entity) ? 240 : 120));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.INSPIRATION), 420, instance.isMastered(entity) ? 6 : 4, false, false, true));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.WIND_PROTECTION), 420, 5, false, false, true));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 300, 5, false, false, true));
                allies++;
            }
        }
        // Heavenly dominion is added once per cast, however many allies were counted.
        if (allies > 0) OverlordDragonData.addHeavenlyDominion(entity);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, entity.getX(), entity.getY() + 1.2, entity.getZ(), 220, radius * 0.24, 2.5, radius * 0.24, 0.04);
        level.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY() - 0.5, entity.getZ(), 300, radius * 0.28, 2.0, radius * 0.28, 0.03);
        play(entity, TensuraSoundEvents.CAST_WIND.get(), 1.2F, 0.65F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(110, 2);
    }

    /**
     * A null player makes the level play the sound to every nearby player, the caster included.
     */
    private static void play(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
