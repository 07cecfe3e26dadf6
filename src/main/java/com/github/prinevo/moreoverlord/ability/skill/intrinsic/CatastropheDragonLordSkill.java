/*
 * An intrinsic skill with two modes that acts only when the caster passes
 * OverlordDragonHandler.isDragonLord. Mode 0 strikes every non-allied living entity in a box
 * around the caster, and any other mode strikes a box centred on a point straight ahead along the
 * look direction and also carves random blocks there. Both branches run only on a server level and
 * do their targeting inside a callback passed to DragonPowerHelper.withDragonDegradation. Each
 * then records a calamity rupture, sends particles, plays a sound, adds mastery and sets a
 * cooldown on its own mode index. Mastery raises radius, reach and damage.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class CatastropheDragonLordSkill extends Skill {
    public CatastropheDragonLordSkill() {
        super(SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 2;
    }

    /**
     * The reverse flag is ignored; with two modes, forward and back give the same answer, and any
     * value other than 0 maps to 0.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        return currentMode == 0 ? 1 : 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // This matches onPressed, where 0 is the field and every other mode is the collapse.
        return mode == 0
                ? "catastrophe_dragon_lord.catastrophe_field"
                : "catastrophe_dragon_lord.reality_collapse";
    }

    public @NotNull ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e2.png");
    }

    /**
     * pressType is not read, and no cooldown check is made before dispatching.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int pressType, int mode) {
        if (!OverlordDragonHandler.isDragonLord(entity)) {
            return;
        }

        if (mode == 0) {
            catastropheField(instance, entity);
        } else {
            realityCollapse(instance, entity);
        }
    }

    private void catastropheField(ManasSkillInstance instance, LivingEntity entity) {
        // On the client this returns at once, so effects, mastery and cooldown happen only on the
        // server side.
        if (!(entity.level() instanceof ServerLevel level)) return;

        // The radius inflates the caster's hitbox on every axis, so the area is a box rather than
        // a sphere: unmastered, it reaches 26 blocks past the hitbox up, down and sideways.
        double radius = instance.isMastered(entity) ? 38.0 : 26.0;
        DamageSource source = entity.damageSources().source(
                TensuraDamageTypes.MAGIC_GENERIC,
                entity
        );

        // The target search and hits run inside this callback; the three numbers are passed
        // through unchanged.
        DragonPowerHelper.withDragonDegradation(entity, 7.0, 6.0, 5.0, () -> {
            // The filter drops the caster, dead entities and anything isAlliedTo reports as an
            // ally.
            for (LivingEntity target : level.getEntitiesOfClass(
                    LivingEntity.class,
                    entity.getBoundingBox().inflate(radius),
                    e -> e != entity && e.isAlive() && !e.isAlliedTo(entity)
            )) {
                // Durations are in ticks, so 240 is 12 seconds, and amplifier 5 is effect level 6;
                // the three false flags mean not ambient, no particles and no icon.
                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING),
                        240,
                        5,
                        false,
                        false,
                        false
                ));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE),
                        300,
                        5,
                        false,
                        false,
                        false
                ));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.BURDEN),
                        200,
                        4,
                        false,
                        false,
                        false
                ));

                // The effects are applied before the hit, so a target the hit kills has still
                // received them; the damage is 1200 mastered or 700 otherwise, passed through
                // safeFloat.
                target.hurt(
                        source,
                        DragonPowerHelper.safeFloat(
                                instance.isMastered(entity) ? 1200.0 : 700.0
                        )
                );
            }
        });

        // This runs once per cast after the loop, even when no target was found.
        OverlordDragonData.addCalamityRupture(entity);

        // The particle spread scales with the radius: 26 gives 4.16 horizontally, and the mastered
        // 38 gives 6.08.
        level.sendParticles(
                ParticleTypes.EXPLOSION,
                entity.getX(),
                entity.getY() + 1.0,
                entity.getZ(),
                42,
                radius * 0.16,
                1.4,
                radius * 0.16,
                0.04
        );

        level.sendParticles(
                ParticleTypes.DRAGON_BREATH,
                entity.getX(),
                entity.getY() + 1.0,
                entity.getZ(),
                280,
                radius * 0.28,
                2.0,
                radius * 0.28,
                0.12
        );

        play(entity, TensuraSoundEvents.CAST_FIRE.get(), 1.5F, 0.35F);
        instance.addMasteryPoint(entity);

        // Mode 0 uses cooldown slot 0 and the collapse uses slot 1, so the two modes cool
        // independently.
        instance.setCoolDown(50, 0);
        entity.swing(InteractionHand.MAIN_HAND, true);
    }

    private void realityCollapse(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // The centre is the eye position plus the look direction times 34, or 50 when mastered,
        // with no ray trace, so it can sit inside walls or in the air; looking level from eye
        // height 65 puts it 34 blocks ahead at height 65.
        Vec3 center = entity.getEyePosition().add(
                entity.getLookAngle().normalize().scale(
                        instance.isMastered(entity) ? 50.0 : 34.0
                )
        );

        // Inflating a zero-size box makes a cube of half-width radius around the centre, for
        // example 24 blocks wide when unmastered.
        double radius = instance.isMastered(entity) ? 18.0 : 12.0;
        DamageSource source = entity.damageSources().source(
                TensuraDamageTypes.MAGIC_GENERIC,
                entity
        );

        DragonPowerHelper.withDragonDegradation(entity, 10.0, 8.0, 7.0, () -> {
            for (LivingEntity target : level.getEntitiesOfClass(
                    LivingEntity.class,
                    new AABB(center, center).inflate(radius),
                    e -> e != entity && e.isAlive() && !e.isAlliedTo(entity)
            )) {
                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE),
                        260,
                        4,
                        false,
                        false,
                        false
                ));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING),
                        260,
                        7,
                        false,
                        false,
                        false
                ));

                target.hurt(
                        source,
                        DragonPowerHelper.safeFloat(
                                instance.isMastered(entity) ? 2200.0 : 1250.0
                        )
                );

                // Pull the target toward the collapse center and slam it downward
                target.setDeltaMovement(
                        center.subtract(target.position())
                                .normalize()
                                .scale(2.0)
                                .add(0.0, -0.8, 0.0)
                );

                // Marking the target makes the server send its new velocity to clients. A target
                // standing exactly at the centre gets a zero pull direction from normalize,
                // leaving only the downward push.
                target.hurtMarked = true;
            }
        });

        // Both shown radii exceed 10, so r is always 10 here: the block area spans ±10
        // horizontally and ±5 vertically, because r / 2 is integer division.
        int r = (int) Math.min(10.0, radius);
        BlockPos blockCenter = BlockPos.containing(center);

        // betweenClosed yields one reused mutable position, which is safe here because each
        // position is used only within its own iteration.
        for (BlockPos pos : BlockPos.betweenClosed(
                blockCenter.offset(-r, -r / 2, -r),
                blockCenter.offset(r, r / 2, r)
        )) {
            // A block is cleared only if it lies within the sphere of radius r, passes a 12% roll,
            // and has a non-negative destroy speed; unbreakable blocks report a negative speed and
            // are skipped. Flag 3 notifies neighbours and sends the change to clients.
            if (pos.distSqr(blockCenter) <= r * r
                    && level.random.nextFloat() < 0.12F
                    && level.getBlockState(pos).getDestroySpeed(level, pos) >= 0.0F) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }

        // As in the field mode, this is recorded once per cast, whatever the number of hits.
        OverlordDragonData.addCalamityRupture(entity);

        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                center.x,
                center.y,
                center.z,
                260,
                radius * 0.42,
                radius * 0.22,
                radius * 0.42,
                0.1
        );

        level.sendParticles(
                ParticleTypes.EXPLOSION_EMITTER,
                center.x,
                center.y,
                center.z,
                2,
                0.2,
                0.2,
                0.2,
                0.01
        );

        play(entity, TensuraSoundEvents.CAST_SPACE.get(), 1.5F, 0.3F);
        instance.addMasteryPoint(entity);

        // Cooldown slot 1 is the collapse mode's own slot.
        instance.setCoolDown(100, 1);
        entity.swing(InteractionHand.MAIN_HAND, true);
    }

    private static void play(
            LivingEntity entity,
            SoundEvent sound,
            float volume,
            float pitch
    ) {
        // A null player argument makes the sound go to every nearby player, the caster included.
        entity.level().playSound(
                null,
                entity.getX(),
                entity.getY(),
                entity.getZ(),
                sound,
                SoundSource.PLAYERS,
                volume,
                pitch
        );
    }
}
