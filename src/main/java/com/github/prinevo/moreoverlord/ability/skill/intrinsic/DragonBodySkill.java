/*
 * Gives overlord dragons a toggled body skill with passive movement perks and three key-bound
 * modes: a charged breath, turning held treasure into soul points, and a soul-paid rite. Turning
 * the skill on adds speed and step-height modifiers and grants creative-style flight. Each tick it
 * then cancels fall distance, re-grants flight once a second and pushes the entity along its look
 * direction in water or lava. The breath runs across onPressed, onHeld and onRelease, sharing a
 * flag in the skill instance tag and the mode's cooldown. Every mode records counters in
 * OverlordDragonData and pushes them to the client through sync.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.config.OverlordDragonRaceConfig;
import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.handler.OverlordDragonHandler;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.util.DragonPowerHelper;
import com.mojang.datafixers.util.Pair;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Cooldowns are kept per mode on the skill instance: breath uses mode 0, hoard absorption mode 1
 * and every rite mode 2, so each mode cools down on its own. Most entry points check
 * OverlordDragonHandler.isOverlordDragon again, so losing the race stops the effects even while
 * the skill stays toggled.
 */
public class DragonBodySkill extends Skill {

    /**
     * Persistent-data key that marks a player whose flight was granted by this skill, so
     * revokeFlight only strips flight that grantFlight gave.
     */
    private static final String FLIGHT_GRANTED = "TensuraMoreOverlordDragonBodyFlight";

    /**
     * Block-particle options shared by every hoard absorption; they spawn particles using the
     * textures of gold, diamond and netherite blocks.
     */
    private static final BlockParticleOption GOLD_DUST =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GOLD_BLOCK.defaultBlockState());

    private static final BlockParticleOption DIAMOND_DUST =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIAMOND_BLOCK.defaultBlockState());

    private static final BlockParticleOption NETHERITE_DUST =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.NETHERITE_BLOCK.defaultBlockState());

    /**
     * Fixed modifier ids, so add and remove always address the same modifier and repeated toggles
     * replace it rather than stack.
     */
    private static final ResourceLocation PHYSIOLOGY_SPEED = ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "dragon_body_physiology_speed");

    private static final ResourceLocation PHYSIOLOGY_STEP = ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "dragon_body_physiology_step");

    public DragonBodySkill() {
        super(Skill.SkillType.INTRINSIC);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    /**
     * Cycles through the three modes with wrap-around, e.g. mode 0 reversed gives (0+2)%3 = 2 and
     * mode 2 forward gives 0.
     */
    public int nextMode(LivingEntity livingEntity, ManasSkillInstance instance, int mode, boolean reverse) {
        return reverse ? ((mode + 2) % 3) : ((mode + 1) % 3);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "dragon_body.ancestral_breath";
            case 1 -> "dragon_body.hoard_absorption";
            case 2 -> "dragon_body.dragon_lord_trial";
            // Modes outside 0 to 2 fall back to the parent's id.
            default -> super.getModeId(instance, mode);
        };
    }


    @NotNull
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e2.png");
    }

    /**
     * Only overlord dragons may switch the skill on; canTick adds that it must also be toggled on
     * before onTick runs.
     */
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return OverlordDragonHandler.isOverlordDragon(entity);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isToggled() && OverlordDragonHandler.isOverlordDragon(entity);
    }

    /**
     * The race check here means a non-dragon toggle gets no modifiers and no flight.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!OverlordDragonHandler.isOverlordDragon(entity)) {
            return;
        }

        // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1.35, so a base speed of 0.1 becomes
        // 0.135; step height gains a flat 1.25 blocks.
        add(entity.getAttribute(Attributes.MOVEMENT_SPEED), PHYSIOLOGY_SPEED, 0.35D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        add(entity.getAttribute(Attributes.STEP_HEIGHT), PHYSIOLOGY_STEP, 1.25D, AttributeModifier.Operation.ADD_VALUE);

        grantFlight(entity);
    }

    /**
     * Removal runs without a race check, so the perks are stripped even if the entity has since
     * stopped being a dragon.
     */
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        remove(entity.getAttribute(Attributes.MOVEMENT_SPEED), PHYSIOLOGY_SPEED);

        remove(entity.getAttribute(Attributes.STEP_HEIGHT), PHYSIOLOGY_STEP);

        revokeFlight(entity);
    }

    /**
     * The guard repeats canTick's conditions, so nothing here runs for an untoggled skill or a
     * non-dragon.
     */
    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (!instance.isToggled() || !OverlordDragonHandler.isOverlordDragon(entity)) {
            return;
        }

        // Zeroing every tick means falls never build up distance, so landing deals no fall damage
        // while the skill is on.
        entity.fallDistance = 0.0F;

        // Re-granting once every 20 ticks restores mayfly and flying speed within a second if they
        // were changed elsewhere.
        if (entity.tickCount % 20 == 0) {
            grantFlight(entity);
        }

        if (entity.isInWaterOrBubble() || entity.isInLava()) {
            // The push is added every tick on top of current velocity: 0.12 per tick in water and
            // a weaker 0.08 in lava.
            Vec3 swimPush = entity.getLookAngle().normalize().scale(entity.isInLava() ? 0.08D : 0.12D);

            entity.setDeltaMovement(entity.getDeltaMovement().add(swimPush));

            // Marking the entity makes the server send the changed velocity to the client.
            entity.hurtMarked = true;
        }
    }

    /**
     * Mode 0 only raises a holding flag; the breath itself runs in onHeld and the flag is cleared
     * in onRelease. Modes 1 and 2 act at once on the press.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!OverlordDragonHandler.isOverlordDragon(entity)) {
            return;
        }

        switch (mode) {
            case 0 -> {
                instance.getOrCreateTag().putInt("DragonBreathHolding", 1);
                instance.markDirty();
            }
            case 1 -> hoardAbsorption(instance, entity);
            case 2 -> dragonLordTrial(instance, entity);
        }
    }

    /**
     * Returns true to keep the hold going and false to end it; only mode 0 holds. The cooldown is
     * checked here, so a breath on cooldown cannot even charge.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (mode != 0) {
            return false;
        }

        if (!OverlordDragonHandler.isOverlordDragon(entity)) {
            return false;
        }

        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(entity, mode)) {
            return false;
        }

        // On the client the hold is kept alive but all effects run on the server only.
        if (!(entity.level() instanceof ServerLevel level)) {
            return true;
        }

        OverlordDragonRaceConfig.SystemValues cfg = OverlordDragonRaceConfig.get().System;

        // 28 ticks to charge, or 14 once mastered.
        int requiredChargeTicks = getBreathCastTime(instance, entity);

        // Places the circle at 72% of the body height relative to the eyes; for a 1.8-tall body
        // with eyes at 1.62 the offset is 1.296 - 1.62 = -0.324, just below the eyes.
        Vec3 magicCircleOffset = new Vec3(0.0D, entity.getBbHeight() * 0.72D - entity.getEyeHeight(), 0.0D);
        // The circle is cast every held tick, before and after charging; sneaking makes it smaller
        // to match the narrower focused beam.
        MagicCircle.castMagicCircle(
                entity.isShiftKeyDown() ? 1.15F : 1.60F,
                18,
                MagicCircleVariant.FLAME,
                entity,
                instance.getOrCreateTag(),
                0.65F,
                magicCircleOffset,
                this,
                mode,
                Pair.of(0.0D, 0.0D)
        );

        // During the charge only visuals run, so no damage lands until heldTicks reaches the
        // charge time.
        if (heldTicks < requiredChargeTicks) {
            breathChargeVisual(level, entity, heldTicks, requiredChargeTicks);
            return true;
        }

        // Pulses fire on ticks divisible by 3, so with a 28-tick charge the first one lands on
        // tick 30, and with a 14-tick charge on tick 15. Sneaking picks the focused beam,
        // otherwise the wide sweep is used.
        if (heldTicks % 3 == 0) {
            if (entity.isShiftKeyDown()) {
                focusedBreath(instance, entity, level, cfg);
            } else {
                sweepingBreath(instance, entity, level, cfg);
            }
        }

        if (heldTicks % 9 == 0) {
            play(entity, TensuraSoundEvents.CAST_FIRE.get(), 0.95F, entity.isShiftKeyDown() ? 0.30F : 0.42F);
        }

        // Once a second of holding, mastery grows by a point and the dragon data is resent.
        if (heldTicks % 20 == 0) {
            instance.addMasteryPoint(entity);
            sync(entity);
        }

        // Scaling velocity by 0.92 every held tick slows the caster steadily while breathing.
        entity.setDeltaMovement(entity.getDeltaMovement().scale(0.92D));
        entity.hurtMarked = true;

        return true;
    }

    /**
     * The holding flag is cleared before the race check so it never stays set after release.
     */
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (mode != 0) {
            return;
        }

        instance.getOrCreateTag().remove("DragonBreathHolding");
        instance.markDirty();

        if (!OverlordDragonHandler.isOverlordDragon(entity)) {
            return;
        }

        int requiredChargeTicks = getBreathCastTime(instance, entity);

        // The cooldown applies only if the breath was fully charged; releasing early leaves mode 0
        // free to use again.
        if (heldTicks >= requiredChargeTicks) {
            OverlordDragonRaceConfig.SystemValues cfg = OverlordDragonRaceConfig.get().System;

            instance.setCoolDown(cfg.breathCooldown.get(), mode);

            entity.swing(InteractionHand.MAIN_HAND, true);

            sync(entity);
        }
    }

    /**
     * Shared by onHeld and onRelease so both judge a full charge by the same threshold.
     */
    private int getBreathCastTime(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? 14 : 28;
    }

    private void breathChargeVisual(ServerLevel level, LivingEntity entity, int heldTicks, int requiredChargeTicks) {
        // Charge progress from 0 to 1; with 28 required ticks and heldTicks 13 it is 14/28 = 0.5,
        // so the breath spread grows to 0.12 + 0.35 * 0.5 = 0.295. The Math.max guards against
        // dividing by zero.
        double progress = Math.min(1.0D, (heldTicks + 1.0D) / Math.max(1.0D, requiredChargeTicks));

        // Particles start 0.55 blocks in front of the eyes along the look direction.
        Vec3 mouth = entity.getEyePosition().add(entity.getLookAngle().normalize().scale(0.55D));

        level.sendParticles(
                ParticleTypes.DRAGON_BREATH,
                mouth.x,
                mouth.y,
                mouth.z,
                10,
                0.12D + 0.35D * progress,
                0.10D + 0.25D * progress,
                0.12D + 0.35D * progress,
                0.025D + 0.05D * progress
        );

        level.sendParticles(
                ParticleTypes.SOUL_FIRE_FLAME,
                mouth.x,
                mouth.y,
                mouth.z,
                6,
                0.08D + 0.22D * progress,
                0.08D + 0.18D * progress,
                0.08D + 0.22D * progress,
                0.020D
        );

        if (heldTicks % 8 == 0) {
            play(entity, TensuraSoundEvents.CAST_FIRE.get(), 0.45F, 0.65F);
        }
    }

    /**
     * Wide, wall-ignoring beam: targets are taken from a box spanning the full range, then kept
     * only if inside a cylinder of the given radius around the look ray.
     */
    private void sweepingBreath(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, OverlordDragonRaceConfig.SystemValues cfg) {
        Vec3 start = entity.getEyePosition();
        Vec3 look = entity.getLookAngle().normalize();

        double range = cfg.breathRange.get();
        // Mastery widens the sweep by 2 blocks on top of the configured radius.
        double radius = cfg.breathRadius.get() + (instance.isMastered(entity) ? 2.0D : 0.0D);

        DamageSource source = entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity);

        // Coarse prefilter only; the box between the eyes and the beam end, inflated by the
        // radius, holds every candidate, and the exact cylinder test follows below.
        AABB box = new AABB(start, start.add(look.scale(range))).inflate(radius);

        // The damage loop runs inside DragonPowerHelper.withDragonDegradation with the sweep's
        // three numbers; the focused beam and catastrophe use larger ones.
        DragonPowerHelper.withDragonDegradation(entity, 2.0D, 1.0D, 0.5D, () -> {
            for (LivingEntity target : level.getEntitiesOfClass(
                    LivingEntity.class,
                    box,
                    e -> e != entity && e.isAlive() && !e.isAlliedTo(entity)
            )) {
                Vec3 toTarget = target.getEyePosition().subtract(start);

                // Projects the offset onto the unit look vector to get the distance along the
                // beam; e.g. a target whose eyes are 10 ahead and 2 to the side gives along = 10
                // and distanceFromBeam = 2.
                double along = toTarget.dot(look);

                // Drops targets behind the caster or past the end of the beam.
                if (along < 0.0D || along > range) {
                    continue;
                }

                Vec3 nearest = look.scale(along);

                double distanceFromBeam = toTarget.subtract(nearest).length();

                // Adding the target's width lets wide mobs be caught by their edge even when their
                // centre is outside the radius.
                if (distanceFromBeam > radius + target.getBbWidth()) {
                    continue;
                }

                // Health is read before the hit so a kill can be told apart from a target that was
                // already dead.
                float before = target.getHealth();

                double damage = instance.isMastered(entity)
                        ? cfg.breathDamageMastered.get()
                        : cfg.breathDamage.get();

                // Each pulse deals 22% of the configured damage; at one pulse every 3 ticks that
                // is about 6.7 pulses, or roughly 1.47 times the configured damage, per second.
                target.hurt(source, DragonPowerHelper.safeFloat(damage * 0.22D));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                        80,
                        2,
                        false,
                        false,
                        false
                ));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE),
                        80,
                        1,
                        false,
                        false,
                        false
                ));

                // Keeps any longer burn already on the target, only raising it to at least 120
                // ticks.
                target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 120));

                // Knocks targets along the beam and lifts them slightly; hurtMarked pushes the new
                // velocity to clients.
                target.setDeltaMovement(target.getDeltaMovement().add(look.scale(0.75D)).add(0.0D, 0.10D, 0.0D));
                target.hurtMarked = true;

                // A kill is counted when the target had health before the hit and is dead after
                // it.
                if (before > 0.0F && !target.isAlive()) {
                    OverlordDragonData.addBreathKill(entity);
                    sync(entity);
                }
            }
        });

        // Draws 36 particle points along the full range, whether or not anything was hit; point i
        // sits at i/36 of the range, so the last is at 35/36. Flames are added at every fourth
        // point.
        for (int i = 0; i < 36; i++) {
            Vec3 point = start.add(look.scale(range * i / 36.0D));

            level.sendParticles(
                    ParticleTypes.DRAGON_BREATH,
                    point.x,
                    point.y,
                    point.z,
                    4,
                    radius * 0.14D,
                    radius * 0.14D,
                    radius * 0.14D,
                    0.05D
            );

            if (i % 4 == 0) {
                level.sendParticles(
                        ParticleTypes.SOUL_FIRE_FLAME,
                        point.x,
                        point.y,
                        point.z,
                        2,
                        radius * 0.07D,
                        radius * 0.07D,
                        radius * 0.07D,
                        0.035D
                );
            }
        }
    }

    /**
     * Narrow, stronger beam that reaches 1.35 times the configured range but stops at the first
     * solid block.
     */
    private void focusedBreath(ManasSkillInstance instance, LivingEntity entity, ServerLevel level, OverlordDragonRaceConfig.SystemValues cfg) {
        Vec3 start = entity.getEyePosition();
        Vec3 look = entity.getLookAngle().normalize();

        double range = cfg.breathRange.get() * 1.35D;

        // COLLIDER with Fluid.NONE makes the ray stop only at block collision shapes, so the beam
        // passes through water and lava.
        BlockHitResult hit = level.clip(new ClipContext(
                start,
                start.add(look.scale(range)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                entity
        ));

        // A miss means no block lay in the way, so the beam runs its full length.
        Vec3 end = hit.getType() == HitResult.Type.MISS
                ? start.add(look.scale(range))
                : hit.getLocation();

        DamageSource source = entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity);

        // The beam ends at the block that was hit, so targets behind a wall are not struck. The
        // beam half-width is fixed at 3 here.
        AABB box = new AABB(start, end).inflate(3.0D);

        // The stronger degradation numbers here go with the higher damage share below.
        DragonPowerHelper.withDragonDegradation(entity, 3.5D, 2.0D, 1.0D, () -> {
            for (LivingEntity target : level.getEntitiesOfClass(
                    LivingEntity.class,
                    box,
                    e -> e != entity && e.isAlive() && !e.isAlliedTo(entity)
            )) {
                Vec3 toTarget = target.getEyePosition().subtract(start);

                double along = toTarget.dot(look);

                // The cut-off is the clipped beam length, so targets beyond the wall are skipped
                // even if they fell inside the inflated box.
                if (along < 0.0D || along > end.distanceTo(start)) {
                    continue;
                }

                Vec3 nearest = look.scale(along);

                double distanceFromBeam = toTarget.subtract(nearest).length();

                // The width test uses a fixed radius of 3, unlike the sweep whose radius comes
                // from config and mastery.
                if (distanceFromBeam > 3.0D + target.getBbWidth()) {
                    continue;
                }

                float before = target.getHealth();

                double damage = instance.isMastered(entity)
                        ? cfg.breathDamageMastered.get()
                        : cfg.breathDamage.get();

                // 48% of the configured damage per pulse, more than twice the sweep's 22%, for
                // about 3.2 times the configured damage per second.
                target.hurt(source, DragonPowerHelper.safeFloat(damage * 0.48D));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING),
                        80,
                        2,
                        false,
                        false,
                        false
                ));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE),
                        80,
                        1,
                        false,
                        false,
                        false
                ));

                if (before > 0.0F && !target.isAlive()) {
                    OverlordDragonData.addBreathKill(entity);
                    sync(entity);
                }
            }
        });

        // 58 points from the eyes to the beam end, so a blocked beam draws its particles only up
        // to the wall.
        for (int i = 0; i < 58; i++) {
            Vec3 point = start.lerp(end, i / 58.0D);

            level.sendParticles(
                    ParticleTypes.END_ROD,
                    point.x,
                    point.y,
                    point.z,
                    2,
                    0.13D,
                    0.13D,
                    0.13D,
                    0.018D
            );

            level.sendParticles(
                    ParticleTypes.DRAGON_BREATH,
                    point.x,
                    point.y,
                    point.z,
                    3,
                    0.19D,
                    0.19D,
                    0.19D,
                    0.035D
            );
        }
    }

    /**
     * Turns the main-hand stack into soul points; it needs no charge and sets mode 1's cooldown
     * when it succeeds.
     */
    private void hoardAbsorption(ManasSkillInstance instance, LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        ItemStack held = entity.getMainHandItem();

        int soulValuePerItem = treasureStoredSoulValue(held);

        // Empty hands and items with no treasure value fail with a message, and nothing is
        // consumed.
        if (held.isEmpty() || soulValuePerItem <= 0) {
            fail(entity, "tensuramoreoverlord.message.dragon.hoard_mainhand_fail");
            return;
        }

        OverlordDragonRaceConfig.SystemValues cfg = OverlordDragonRaceConfig.get().System;

        // Consumes at most the configured number per press. With a cap of 16 and a soul multiplier
        // of 2, a stack of 64 gold ingots gives 16 * 100 * 2 = 3200 souls and leaves 48 ingots.
        int consumed = Math.min(held.getCount(), cfg.hoardMaxConsume.get());

        int gained = safeMultiply(soulValuePerItem, consumed, cfg.hoardSoulMultiplier.get());

        held.shrink(consumed);

        OverlordDragonData.addTreasureAbsorbed(entity, consumed);

        IExistence existence = TensuraStorages.getExistenceFrom(entity);

        // Summed as a long and clamped so a large gain cannot wrap the soul points past
        // Integer.MAX_VALUE into negatives.
        long newSouls = (long) existence.getSoulPoints() + gained;

        existence.setSoulPoints((int) Math.min(Integer.MAX_VALUE, newSouls));
        existence.markDirty();

        // Buff strength grows with the amount consumed and is capped: 16 items give barrier level
        // min(10, 2 + 8) = 10 and aura level min(9, 2 + 5) = 7.
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER),
                260,
                Math.min(10, 2 + consumed / 2),
                false,
                false,
                true
        ));

        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_AURA),
                260,
                Math.min(9, 2 + consumed / 3),
                false,
                false,
                true
        ));

        // Three layers of block dust at rising heights plus enchant glyphs around the body.
        level.sendParticles(
                GOLD_DUST,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.45D,
                entity.getZ(),
                120,
                1.30D,
                0.80D,
                1.30D,
                0.16D
        );

        level.sendParticles(
                DIAMOND_DUST,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.72D,
                entity.getZ(),
                60,
                1.00D,
                0.70D,
                1.00D,
                0.10D
        );

        level.sendParticles(
                NETHERITE_DUST,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.95D,
                entity.getZ(),
                32,
                0.80D,
                0.55D,
                0.80D,
                0.08D
        );

        level.sendParticles(
                ParticleTypes.ENCHANT,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.85D,
                entity.getZ(),
                140,
                1.60D,
                1.00D,
                1.60D,
                0.22D
        );

        if (entity instanceof Player player) {
            // The third argument is souls in thousands by integer division, so 3200 gained shows
            // as 3.
            player.displayClientMessage(
                    Component.translatable(
                            "tensuramoreoverlord.message.dragon.hoard_absorbed",
                            consumed,
                            gained,
                            gained / 1000
                    ).withStyle(ChatFormatting.GOLD),
                    true
            );
        }

        play(entity, TensuraSoundEvents.BUFF_ACTIVATE.get(), 1.20F, 0.70F);

        instance.addMasteryPoint(entity);
        instance.setCoolDown(cfg.hoardCooldown.get(), 1);

        sync(entity);
    }

    /**
     * Rite for ancient or lord dragons. The soul cost is paid first, then exactly one rite runs,
     * chosen in this order: vampiric offering, sneaking catastrophe, sky-height heavenly offering,
     * otherwise the platinum trial.
     */
    private void dragonLordTrial(ManasSkillInstance instance, LivingEntity entity) {
        if (!OverlordDragonHandler.isAncientOrLord(entity)) {
            fail(entity, "tensuramoreoverlord.message.dragon.ancient_only");
            return;
        }

        OverlordDragonRaceConfig.SystemValues cfg = OverlordDragonRaceConfig.get().System;

        // A failed payment shows its own message and stops the rite with no cooldown set.
        if (!takeStoredSouls(entity, cfg.ancientRiteSoulCost.get(), "tensuramoreoverlord.message.dragon.trial_souls")) {
            return;
        }

        // Takes priority over every other rite whenever a catalyst is held or enough undead are
        // near; if it does not take place, the choice falls through to the next rite.
        if (tryVampiricOffering(entity)) {
            finishTrial(instance, entity, "tensuramoreoverlord.message.dragon.vampiric_offering", 2);
            return;
        }

        // Every branch after the payment ends in finishTrial, so the souls are never refunded once
        // paid.
        if (entity.isShiftKeyDown()) {
            catastropheOffering(entity);
            finishTrial(instance, entity, "tensuramoreoverlord.message.dragon.catastrophe_offering", 2);
            return;
        }

        if (entity.getY() >= cfg.heavenlySkyY.get()) {
            heavenlyOffering(entity);
            finishTrial(instance, entity, "tensuramoreoverlord.message.dragon.heavenly_offering", 2);
            return;
        }

        platinumTrial(entity);

        finishTrial(instance, entity, "tensuramoreoverlord.message.dragon.platinum_trial", 2);
    }

    /**
     * Returns true when the rite took place, spending a held catalyst or striking nearby undead.
     * With a catalyst it succeeds even if no undead are around.
     */
    private boolean tryVampiricOffering(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }

        ItemStack held = entity.getMainHandItem();

        boolean hasCatalyst = isUndeadCatalyst(held);

        // Without a catalyst the rite needs 3 undead near, so it fails before striking any.
        if (!hasCatalyst && level.getEntitiesOfClass(Mob.class, entity.getBoundingBox().inflate(32.0D),
                e -> e.isAlive() && !e.isAlliedTo(entity) && isUndeadPath(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().toLowerCase())).size() < 3) {
            return false;
        }

        int undead = 0;

        // Strikes at most 8 undead in range, in the order the query returns them.
        for (Mob mob : level.getEntitiesOfClass(
                Mob.class,
                entity.getBoundingBox().inflate(32.0D),
                e -> e.isAlive() && !e.isAlliedTo(entity)
        )) {
            // Undead are recognised by words in the registry path of their entity type, e.g.
            // wither_skeleton matches skeleton.
            String path = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType())
                    .getPath()
                    .toLowerCase();

            if (!isUndeadPath(path)) {
                continue;
            }

            // Clearing the target makes each struck undead drop its current attack target.
            mob.setTarget(null);

            mob.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN),
                    160,
                    3,
                    false,
                    false,
                    false
            ));

            mob.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.CURSE),
                    160,
                    2,
                    false,
                    false,
                    false
            ));

            mob.hurt(
                    entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity),
                    120.0F
            );

            undead++;

            if (undead >= 8) {
                break;
            }
        }

        // Re-checks the count after the loop: without a catalyst the rite still fails if fewer
        // than 3 undead were struck.
        if (!hasCatalyst && undead < 3) {
            return false;
        }

        // Exactly one catalyst item is used per rite.
        if (hasCatalyst) {
            held.shrink(1);
        }

        OverlordDragonData.addBloodRite(entity);

        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER),
                120,
                4,
                false,
                false,
                true
        ));

        level.sendParticles(
                ParticleTypes.SCULK_SOUL,
                entity.getX(),
                entity.getY() + 1.0D,
                entity.getZ(),
                180,
                3.20D,
                1.60D,
                3.20D,
                0.18D
        );

        level.sendParticles(
                ParticleTypes.SOUL_FIRE_FLAME,
                entity.getX(),
                entity.getY() + 1.20D,
                entity.getZ(),
                80,
                2.20D,
                1.20D,
                2.20D,
                0.10D
        );

        play(entity, TensuraSoundEvents.CAST_DARK.get(), 1.35F, 0.35F);

        return true;
    }

    /**
     * Hits every non-allied living thing within 18 blocks with 220 damage plus disintegration and
     * magic interference, inside the strongest degradation call in this class.
     */
    private void catastropheOffering(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        OverlordDragonData.addCalamityRupture(entity);

        DamageSource source = entity.damageSources().source(TensuraDamageTypes.MAGIC_GENERIC, entity);

        DragonPowerHelper.withDragonDegradation(entity, 4.0D, 3.0D, 2.0D, () -> {
            for (LivingEntity target : level.getEntitiesOfClass(
                    LivingEntity.class,
                    entity.getBoundingBox().inflate(18.0D),
                    e -> e != entity && e.isAlive() && !e.isAlliedTo(entity)
            )) {
                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING),
                        120,
                        2,
                        false,
                        false,
                        false
                ));

                target.addEffect(new MobEffectInstance(
                        TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE),
                        160,
                        2,
                        false,
                        false,
                        false
                ));

                target.hurt(source, 220.0F);
            }
        });

        level.sendParticles(
                ParticleTypes.EXPLOSION,
                entity.getX(),
                entity.getY() + 1.0D,
                entity.getZ(),
                24,
                2.50D,
                1.10D,
                2.50D,
                0.04D
        );

        level.sendParticles(
                ParticleTypes.DRAGON_BREATH,
                entity.getX(),
                entity.getY() + 1.0D,
                entity.getZ(),
                180,
                5.00D,
                1.40D,
                5.00D,
                0.15D
        );
    }

    /**
     * Buffs the caster and drives every non-allied entity within 28 blocks downward, pushing it
     * away from the caster.
     */
    private void heavenlyOffering(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        OverlordDragonData.addHeavenlyDominion(entity);

        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.WIND_PROTECTION),
                260,
                6,
                false,
                false,
                true
        ));

        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_SENSE),
                260,
                5,
                false,
                false,
                true
        ));

        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                entity.getBoundingBox().inflate(28.0D),
                e -> e != entity && e.isAlive() && !e.isAlliedTo(entity)
        )) {
            // Horizontal push of 0.45 away from the caster, added to a strong downward velocity of
            // -2.4.
            Vec3 pushAway = target.position().subtract(entity.position()).normalize().scale(0.45D);

            target.setDeltaMovement(new Vec3(0.0D, -2.40D, 0.0D).add(pushAway));
            target.hurtMarked = true;

            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.BURDEN),
                    180,
                    4,
                    false,
                    false,
                    false
            ));
        }

        level.sendParticles(
                ParticleTypes.CLOUD,
                entity.getX(),
                entity.getY() - 2.0D,
                entity.getZ(),
                220,
                9.0D,
                1.8D,
                9.0D,
                0.05D
        );

        level.sendParticles(
                ParticleTypes.END_ROD,
                entity.getX(),
                entity.getY() + 1.5D,
                entity.getZ(),
                160,
                5.0D,
                3.0D,
                5.0D,
                0.06D
        );

        play(entity, TensuraSoundEvents.CAST_WIND.get(), 1.25F, 0.55F);
    }

    /**
     * Gives the caster magic and physical barriers at level 8 and puts blockade and silence on
     * non-allied entities within 24 blocks.
     */
    private void platinumTrial(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }

        OverlordDragonData.addDominionTrial(entity);

        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER),
                260,
                8,
                false,
                false,
                true
        ));

        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER),
                260,
                8,
                false,
                false,
                true
        ));

        for (LivingEntity target : level.getEntitiesOfClass(
                LivingEntity.class,
                entity.getBoundingBox().inflate(24.0D),
                e -> e != entity && e.isAlive() && !e.isAlliedTo(entity)
        )) {
            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE),
                    160,
                    2,
                    false,
                    false,
                    false
            ));

            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.SILENCE),
                    120,
                    1,
                    false,
                    false,
                    false
            ));
        }

        level.sendParticles(
                ParticleTypes.END_ROD,
                entity.getX(),
                entity.getY() + 1.0D,
                entity.getZ(),
                180,
                4.0D,
                2.0D,
                4.0D,
                0.07D
        );

        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                entity.getX(),
                entity.getY() + 1.0D,
                entity.getZ(),
                120,
                3.0D,
                1.5D,
                3.0D,
                0.05D
        );

        play(entity, TensuraSoundEvents.CAST_SPACE.get(), 1.25F, 0.50F);
    }

    /**
     * Shared close of every rite: a purple action-bar message for players, one mastery point and
     * the rite cooldown on the given mode, which all callers pass as 2.
     */
    private void finishTrial(ManasSkillInstance instance, LivingEntity entity, String key, int mode) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }

        instance.addMasteryPoint(entity);

        instance.setCoolDown(OverlordDragonRaceConfig.get().System.riteCooldown.get(), mode);

        sync(entity);
    }

    /**
     * Does nothing unless the entity is a server player and the config allows dragon flight.
     */
    private static void grantFlight(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player) || !OverlordDragonRaceConfig.get().System.grantDragonFlight.get()) {
            return;
        }

        if (!player.getAbilities().mayfly) {
            player.getAbilities().mayfly = true;
        }

        // Flying speed is at least 0.05, the value revokeFlight resets it to, so a config value
        // below that has no effect.
        player.getAbilities().setFlyingSpeed((float) Math.max(
                0.05D,
                OverlordDragonRaceConfig.get().System.lordFlightSpeed.get()
        ));

        // Marked on every grant, so a later toggle-off knows the flight came from this skill.
        player.getPersistentData().putBoolean(FLIGHT_GRANTED, true);

        // Sends the changed abilities to the client so it can actually fly.
        player.onUpdateAbilities();
    }

    private static void revokeFlight(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // Players this skill never granted flight keep their flight untouched.
        if (!player.getPersistentData().getBoolean(FLIGHT_GRANTED)) {
            return;
        }

        // Creative and spectator players keep their own flight; only the marker is removed.
        if (player.isCreative() || player.isSpectator()) {
            player.getPersistentData().remove(FLIGHT_GRANTED);
            return;
        }

        // Stops any flight in progress as well as the permission, and restores the 0.05 speed.
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        player.getAbilities().setFlyingSpeed(0.05F);

        player.getPersistentData().remove(FLIGHT_GRANTED);

        player.onUpdateAbilities();
    }

    /**
     * A missing attribute is skipped. Any existing modifier with the same id is removed first, so
     * repeated toggles leave exactly one.
     */
    private static void add(AttributeInstance attr, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        if (attr == null) {
            return;
        }

        if (attr.getModifier(id) != null) {
            attr.removeModifier(id);
        }

        attr.addOrReplacePermanentModifier(new AttributeModifier(id, amount, operation));
    }

    private static void remove(AttributeInstance attr, ResourceLocation id) {
        if (attr == null) {
            return;
        }

        if (attr.getModifier(id) != null) {
            attr.removeModifier(id);
        }
    }

    /**
     * Pays the cost from soul points. A cost of zero or less is free; if the balance is short, the
     * fail message with the given key is shown and nothing is deducted.
     */
    private static boolean takeStoredSouls(LivingEntity entity, int cost, String key) {
        if (cost <= 0) {
            return true;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(entity);

        if (existence.getSoulPoints() < cost) {
            fail(entity, key);
            return false;
        }

        existence.setSoulPoints(existence.getSoulPoints() - cost);

        existence.markDirty();

        return true;
    }

    /**
     * Soul value of one item of the stack. Vanilla items are checked first in a fixed order;
     * anything else scores 1500 if its registry path contains treasure, jewel or gem, and 0
     * otherwise.
     */
    private static int treasureStoredSoulValue(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }

        if (stack.is(Items.GOLD_NUGGET)) {
            return 11;
        }

        if (stack.is(Items.GOLD_INGOT)) {
            return 100;
        }

        if (stack.is(Items.GOLD_BLOCK)) {
            return 900;
        }

        if (stack.is(Items.EMERALD)) {
            return 1_000;
        }

        if (stack.is(Items.EMERALD_BLOCK)) {
            return 9_000;
        }

        if (stack.is(Items.DIAMOND)) {
            return 1_000;
        }

        if (stack.is(Items.DIAMOND_BLOCK)) {
            return 9_000;
        }

        if (stack.is(Items.NETHERITE_INGOT)) {
            return 5_000;
        }

        if (stack.is(Items.NETHERITE_BLOCK)) {
            return 45_000;
        }

        if (stack.is(Items.NETHER_STAR)) {
            return 100_000;
        }

        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase();

        if (path.contains("treasure") || path.contains("jewel") || path.contains("gem")) {
            return 1_500;
        }

        return 0;
    }

    /**
     * Fixed vanilla items count as catalysts, then any item whose registry path contains bone,
     * soul, corpse or undead, so bone_meal and soul_sand also qualify.
     */
    private static boolean isUndeadCatalyst(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        if (
                stack.is(Items.ROTTEN_FLESH)
                        || stack.is(Items.BONE)
                        || stack.is(Items.WITHER_SKELETON_SKULL)
                        || stack.is(Items.SKELETON_SKULL)
                        || stack.is(Items.ZOMBIE_HEAD)
        ) {
            return true;
        }

        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase();

        return path.contains("bone")
                || path.contains("soul")
                || path.contains("corpse")
                || path.contains("undead");
    }

    /**
     * Substring match on a lowercase entity registry path; used both to count undead before the
     * rite and to choose which mobs it strikes.
     */
    private static boolean isUndeadPath(String path) {
        return path.contains("zombie")
                || path.contains("skeleton")
                || path.contains("wight")
                || path.contains("lich")
                || path.contains("undead")
                || path.contains("phantom")
                || path.contains("vampire");
    }

    /**
     * Multiplies in double so the product cannot overflow, then clamps to Integer.MAX_VALUE; e.g.
     * 45000 * 64 * 1000 would exceed it. A negative multiplier counts as 0 and yields no gain.
     */
    private static int safeMultiply(int perItem, int count, int multiplier) {
        double value = (double) perItem * count * Math.max(0, multiplier);

        return (int) Math.min(Integer.MAX_VALUE, value);
    }

    /**
     * Players get a red action-bar message; every entity gets the failure sound.
     */
    private static void fail(LivingEntity entity, String key) {
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
        }

        play(entity, TensuraSoundEvents.GENERIC_CAST_FAIL.get(), 1.0F, 1.0F);
    }

    /**
     * Passing null as the player makes the level send the sound to every nearby player, the caster
     * included.
     */
    private static void play(LivingEntity entity, SoundEvent sound, float volume, float pitch) {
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

    /**
     * Only server players have a client to update; for other entities this does nothing.
     */
    private static void sync(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // Sends the dragon counters to that player's own client.
        NetworkManager.sendToPlayer(player, OverlordDragonDataSyncPayload.from(player));

        // Invoke the manascore sync hook reflectively, trying both known signatures.
        try {
            player.getClass()
                    .getMethod("manasCore$sync", ServerPlayer.class)
                    .invoke(player, player);
        } catch (Throwable first) {
            // Any failure of the second signature is swallowed, so a missing hook never breaks the
            // calling ability.
            try {
                player.getClass()
                        .getMethod("manasCore$sync")
                        .invoke(player);
            } catch (Throwable ignored) {
            }
        }
    }
}
