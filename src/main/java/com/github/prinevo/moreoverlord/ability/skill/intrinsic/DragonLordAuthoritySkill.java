/*
 * Implements a three-mode intrinsic skill that acts only when OverlordDragonHandler reports the
 * user as a dragon lord. onPressed sends the chosen mode to one of three server-side abilities.
 * The first is a self-buffing field that throws enemies away. The second strips barriers from
 * enemies, silences them and deletes nearby projectiles the caster does not own. The third is a
 * blast centred a fixed distance along the look direction. Each ability grows its radius, reach or
 * damage when the instance is mastered, adds a mastery point and sets a cooldown on the slot
 * matching its mode index.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class DragonLordAuthoritySkill extends Skill {
    public DragonLordAuthoritySkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Cycles through 0..2. Reverse adds 2 instead of subtracting 1 so the modulo never goes
        // negative: mode 0 reversed gives (0+2)%3 = 2, and mode 2 forward gives 0.
        return reverse ? (mode + 2) % 3 : (mode + 1) % 3;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "dragon_lord_authority.world_isolating_scale";
            case 1 -> "dragon_lord_authority.player_killer_interdict";
            case 2 -> "dragon_lord_authority.remote_armor_puppet";
            default -> super.getModeId(instance, mode);
        };
    }

    @NotNull
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e2.png");
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!OverlordDragonHandler.isDragonLord(entity)) {
            return;
        }

        // Mode values outside 0..2 match no case and do nothing.
        switch (mode) {
            case 0 -> this.worldIsolatingScale(instance, entity);
            case 1 -> this.playerKillerInterdict(instance, entity);
            case 2 -> this.remoteArmorPuppet(instance, entity);
        }
    }

    private void worldIsolatingScale(ManasSkillInstance instance, LivingEntity entity) {
        // On the client this returns at once, so effects, entity queries and particles all run on
        // the server level.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // Mastery widens the field from 20 to 30 blocks and raises both barrier amplifiers from 8
        // to 11.
        double radius = instance.isMastered(entity) ? 30.0 : 20.0;
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER), 320, instance.isMastered(entity) ? 11 : 8, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER), 320, instance.isMastered(entity) ? 11 : 8, false, false, true));
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), 220, 2, false, false, true));

        // The search area is the caster's bounding box grown by the radius. It is a box, not a
        // sphere, so enemies in the corners are reached further out.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius), candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
            // The push points from the caster to the target with a fixed length of 2.6 and 0.35
            // added upward. It replaces the target's velocity rather than adding to it. A target
            // at the exact same position normalizes to a zero vector and only gets the upward
            // part.
            Vec3 away = target.position().subtract(entity.position()).normalize().scale(2.6);
            target.setDeltaMovement(away.add(0.0, 0.35, 0.0));
            // Flags the new velocity so the server sends it to clients; without this the throw may
            // not show.
            target.hurtMarked = true;
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE), 120, 1, false, false, false));
        }

        // Particle spread scales with the radius: 0.22 × 20 gives 4.4 blocks each way when
        // unmastered.
        level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + 1.0, entity.getZ(), 180, radius * 0.22, 2.0, radius * 0.22, 0.06);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, entity.getX(), entity.getY() + 1.0, entity.getZ(), 160, radius * 0.18, 1.4, radius * 0.18, 0.04);
        play(entity, TensuraSoundEvents.BUFF_ACTIVATE.get(), 1.15F, 0.62F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(50, 0);
    }

    private void playerKillerInterdict(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // The radius is 30 blocks, or 42 when mastered; damage is 480, or 900 when mastered.
        double radius = instance.isMastered(entity) ? 42.0 : 30.0;
        // The source is built once, outside the loop, and credits the caster with every hit.
        DamageSource source = entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity);
        // Only the target loop is handed to withDragonDegradation. The projectile sweep,
        // particles, sound, mastery and cooldown below sit outside that wrapper.
        DragonPowerHelper.withDragonDegradation(entity, 5.0, 4.0, 3.0, () -> {
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius), candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
                // Barriers and warping are removed before hurt is called, so the hit lands without
                // them.
                target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER));
                target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER));
                target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.WARPING));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 240, 3, false, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE), 260, 2, false, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), 220, 2, false, false, false));
                target.hurt(source, DragonPowerHelper.safeFloat(instance.isMastered(entity) ? 900.0 : 480.0));
                // Clearing the target after the hit makes mobs drop whoever they were chasing.
                if (target instanceof Mob mob) {
                    mob.setTarget(null);
                }
            }
        });

        // Projectiles are searched in a box 16 blocks wider than the target area (46, or 58 when
        // mastered). Any projectile whose owner is not the caster is discarded, including
        // ownerless ones and those from allies.
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, entity.getBoundingBox().inflate(radius + 16.0), Entity::isAlive)) {
            if (projectile.getOwner() != entity) {
                projectile.discard();
            }
        }

        level.sendParticles(ParticleTypes.REVERSE_PORTAL, entity.getX(), entity.getY() + 1.0, entity.getZ(), 260, radius * 0.24, 2.2, radius * 0.24, 0.09);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, entity.getX(), entity.getY() + 1.0, entity.getZ(), 180, radius * 0.18, 1.6, radius * 0.18, 0.05);
        play(entity, TensuraSoundEvents.CAST_SPACE.get(), 1.35F, 0.42F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(60, 1);
    }

    private void remoteArmorPuppet(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        // The centre lies 34 blocks along the look vector from the eyes, or 52 when mastered, with
        // no raycast, so walls do not stop it. Looking east from eye height 65 at x=0 puts the
        // centre at (34, 65, 0).
        Vec3 origin = entity.getEyePosition();
        Vec3 look = entity.getLookAngle().normalize();
        Vec3 center = origin.add(look.scale(instance.isMastered(entity) ? 52.0 : 34.0));
        DamageSource source = entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity);

        DragonPowerHelper.withDragonDegradation(entity, 4.0, 3.0, 4.0, () -> {
            // Targets are taken from a 20-block cube, 10 blocks each way around the centre point.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(10.0), candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
                // The pull points toward the centre with length 1.8 plus 0.45 upward. It is added
                // to the existing velocity rather than replacing it.
                Vec3 pull = center.subtract(target.position()).normalize().scale(1.8).add(0.0, 0.45, 0.0);
                target.setDeltaMovement(target.getDeltaMovement().add(pull));
                target.hurtMarked = true;
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE), 220, 3, false, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 180, 3, false, false, false));
                target.hurt(source, DragonPowerHelper.safeFloat(instance.isMastered(entity) ? 1200.0 : 650.0));
            }
        });

        // Draws 56 points from the eyes toward the centre, each distance/56 apart (about 0.61
        // blocks for 34). Because i stops at 55, the last point falls one step short of the
        // centre.
        for (int i = 0; i < 56; i++) {
            Vec3 pos = origin.add(look.scale(center.distanceTo(origin) * i / 56.0));
            level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 2, 0.15, 0.15, 0.15, 0.02);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 180, 4.5, 4.5, 4.5, 0.13);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 90, 3.5, 3.5, 3.5, 0.07);
        play(entity, TensuraSoundEvents.CAST_LIGHTNING.get(), 1.25F, 0.52F);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(30, 2);
        entity.swing(InteractionHand.MAIN_HAND, true);
    }

    private static void play(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
        // A null player argument broadcasts the sound to every nearby listener, the caster
        // included.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound, SoundSource.PLAYERS, volume, pitch);
    }
}
