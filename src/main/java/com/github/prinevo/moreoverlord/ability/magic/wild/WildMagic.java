/*
 * One spiritual magic per WildSpell constant: holding the key draws a dark magic circle and
 * growing particles until the cast time is reached, and pressing it casts. onPressed allows only
 * dragon lords, spends visible souls up front, then dispatches to one of four cast methods. On
 * success it records the wild cast, adds mastery, sets the cooldown and syncs; on failure it
 * refunds the souls. Cast values are read through spell.cfg() each time they are used, and
 * magicule and aura costs are zero, so souls are the only price.
 */
package com.github.prinevo.moreoverlord.ability.magic.wild;

import com.github.prinevo.moreoverlord.TensuraMoreOverlord;
import com.github.prinevo.moreoverlord.config.OverlordWildMagicConfig;
import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.handler.OverlordDragonHandler;
import com.github.prinevo.moreoverlord.handler.OverlordDragonWorldLawData;
import com.github.prinevo.moreoverlord.handler.OverlordDragonWorldLawHooks;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.mojang.datafixers.util.Pair;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WildMagic extends Magic {
    /**
     * Fixed per instance; it picks the circle size, the mode id, the config section and the cast
     * branch.
     */
    private final WildSpell spell;

    public WildMagic(WildSpell spell) {
        super(MagicType.SPIRITUAL);
        this.spell = spell;
    }

    public @Nullable MutableComponent getColoredName() {
        MutableComponent name = super.getName();
        return name == null ? null : name.withStyle(ChatFormatting.LIGHT_PURPLE);
    }

    /**
     * Every wild spell returns this same texture, whichever spell the instance holds.
     */
    public @NotNull ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath(
                TensuraMoreOverlord.MOD_ID,
                "textures/magic/soul/e2.png"
        );
    }

    /**
     * The mode argument is ignored, so each instance exposes a single mode named after its spell.
     */
    public String getModeId(ManasSkillInstance instance, int mode) {
        return spell.id();
    }

    public int getDefaultCastTime() {
        return spell.cfg().castTicks.get();
    }

    public int getMasteryCastTime() {
        return spell.cfg().masteredCastTicks.get();
    }

    /**
     * Zero here and in getAuraCost, because the cost is taken as visible souls in onPressed.
     */
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0;
    }

    /**
     * Returning false keeps every wild spell on the held path, so onHeld runs before the cast.
     */
    @Override
    public boolean isInstantCast(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /**
     * On the client it returns true without drawing anything. On the server it redraws the circle
     * on each call and returns true only while heldTicks is below the casting time.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level().isClientSide()) return true;

        // An exhaustive switch on the enum, so adding a WildSpell constant requires a size here
        // and in onPressed.
        float circleSize = switch (spell) {
            case WORLD_ISOLATING_BARRIER -> 9.5F;
            case OLD_WORLD_COOLDOWNS -> 5.5F;
            case SOULBREAKER -> 3.5F;
            case DRAGON_EMPEROR_DISPLACEMENT -> 4.5F;
        };

        MagicCircle.castMagicCircle(circleSize, 10, MagicCircleVariant.DARK, entity,
                instance.getOrCreateTag(), 4.0F, Vec3.ZERO, this, mode, Pair.of(0.0, 0.0));

        // Bursts fire every 4 ticks, and the spread grows by 1 block per 14 ticks held until it
        // caps at 10. For example, heldTicks 28 gives 3.0, and 126 or more gives 10.0.
        if (heldTicks % 4 == 0 && entity.level() instanceof ServerLevel level) {
            double spread = 1.0 + Math.min(9.0, heldTicks / 14.0);

            level.sendParticles(ParticleTypes.REVERSE_PORTAL, entity.getX(), entity.getY() + entity.getBbHeight() * 0.55, entity.getZ(), 26, spread, 0.90, spread, 0.045);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + entity.getBbHeight() * 0.55, entity.getZ(), 22, spread * 0.70, 0.70, spread * 0.70, 0.035);

            // Every 16 ticks an extra ring appears above the head; for example, tick 16 emits all
            // three particle kinds and tick 20 only the first two.
            if (heldTicks % 16 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY() + entity.getBbHeight() + 0.80, entity.getZ(), 22, spread * 0.42, 0.45, spread * 0.42, 0.018);
            }
        }

        return heldTicks < this.getCastingTime(instance, entity);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Non-dragon lords get an action bar message and nothing is spent.
        if (!OverlordDragonHandler.isDragonLord(entity)) {
            if (entity instanceof Player player) {
                player.displayClientMessage(
                        Component.translatable("tensuramoreoverlord.message.wild_magic.dragon_lord_only")
                                .withStyle(ChatFormatting.RED),
                        true
                );
            }

            return;
        }

        OverlordWildMagicConfig.Spell cfg = spell.cfg();

        // When the spend reports false, the cast stops here with no cooldown, mastery or refund.
        if (!OverlordDragonWorldLawData.spendVisibleSouls(entity, cfg.visibleSoulCost.get())) {
            return;
        }

        boolean success = switch (spell) {
            case WORLD_ISOLATING_BARRIER -> castWorldIsolatingBarrier(entity, cfg);
            case OLD_WORLD_COOLDOWNS -> castOldWorldCooldowns(entity, cfg);
            case SOULBREAKER -> castSoulbreaker(entity, cfg);
            case DRAGON_EMPEROR_DISPLACEMENT -> castDragonEmperorDisplacement(entity, cfg);
        };

        // Sync runs last, so the client receives the wild cast count and soul points after every
        // change is made.
        if (success) {
            OverlordDragonData.addWildCast(entity);
            instance.addMasteryPoint(entity);
            instance.setCoolDown(cfg.cooldownTicks.get(), 0);
            entity.swing(InteractionHand.MAIN_HAND, true);
            sync(entity);
        } else {
            // The souls were already spent, so give them back when the cast fails
            refundVisibleSouls(entity, cfg.visibleSoulCost.get());
        }
    }

    /**
     * Needs a server player on a server level; any other caster returns false, so the souls are
     * refunded. It starts the world law barrier for the configured duration and radius, and
     * removes nearby foreign projectiles. Enemies in range get fixed blocking effects, and the
     * caster gets magic and physical barriers at amplifier 11.
     */
    private boolean castWorldIsolatingBarrier(LivingEntity entity, OverlordWildMagicConfig.Spell cfg) {
        if (!(entity instanceof ServerPlayer serverPlayer) || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }

        double radius = cfg.radiusOrRange.get();

        OverlordDragonWorldLawData.startWorldIsolatingBarrier(
                serverPlayer,
                cfg.durationTicks.get(),
                radius
        );

        // The projectile box is 24 blocks wider than the effect box on each side, so with radius
        // 16 it reaches 40 blocks past the caster's hitbox, as an axis-aligned box rather than a
        // sphere.
        for (Projectile projectile : level.getEntitiesOfClass(
                Projectile.class,
                serverPlayer.getBoundingBox().inflate(radius + 24.0),
                Entity::isAlive
        )) {
            // Projectiles with no owner also differ from the caster, so they are discarded as
            // well.
            if (projectile.getOwner() != serverPlayer) {
                projectile.discard();
            }
        }

        for (LivingEntity living : level.getEntitiesOfClass(
                LivingEntity.class,
                serverPlayer.getBoundingBox().inflate(radius),
                e -> e != serverPlayer
                        && e.isAlive()
                        && !e.isAlliedTo(serverPlayer)
        )) {
            // Other dragon lords are passed over even when they are not allied.
            if (OverlordDragonHandler.isDragonLord(living)) continue;

            // Removes WARPING first, then adds four effects at a fixed 260 ticks that do not
            // follow durationTicks; the last flag false hides their icons.
            living.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.WARPING));
            living.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE), 260, 8, false, false, false));
            living.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 260, 8, false, false, false));
            living.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), 260, 5, false, false, false));
            living.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE), 260, 6, false, false, false));
        }

        // The caster's barriers last the configured duration and show their icons, unlike the
        // enemy effects.
        serverPlayer.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER),
                cfg.durationTicks.get(),
                11,
                false,
                false,
                true
        ));
        serverPlayer.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER),
                cfg.durationTicks.get(),
                11,
                false,
                false,
                true
        ));

        // The particle spread is a fraction of the radius, so a larger barrier gives a wider
        // visible cloud.
        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                serverPlayer.getX(),
                serverPlayer.getY() + 1.0,
                serverPlayer.getZ(),
                760,
                radius * 0.35,
                4.0,
                radius * 0.35,
                0.08
        );

        level.sendParticles(
                ParticleTypes.END_ROD,
                serverPlayer.getX(),
                serverPlayer.getY() + 1.4,
                serverPlayer.getZ(),
                360,
                radius * 0.28,
                3.0,
                radius * 0.28,
                0.035
        );

        play(serverPlayer, TensuraSoundEvents.CAST_SPACE.get(), 1.8F, 0.35F);

        return true;
    }

    /**
     * Needs a server player; it starts the world law state for the configured duration and grants
     * magic aura at amplifier 10 and inspiration at amplifier 6 for the same time. It does not
     * read radiusOrRange.
     */
    private boolean castOldWorldCooldowns(LivingEntity entity, OverlordWildMagicConfig.Spell cfg) {
        if (!(entity instanceof ServerPlayer serverPlayer) || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }

        OverlordDragonWorldLawData.startOldWorldCooldowns(
                serverPlayer,
                cfg.durationTicks.get()
        );

        serverPlayer.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_AURA),
                cfg.durationTicks.get(),
                10,
                false,
                false,
                true
        ));

        serverPlayer.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.INSPIRATION),
                cfg.durationTicks.get(),
                6,
                false,
                false,
                true
        ));

        level.sendParticles(
                ParticleTypes.SOUL_FIRE_FLAME,
                serverPlayer.getX(),
                serverPlayer.getY() + serverPlayer.getBbHeight() * 0.6,
                serverPlayer.getZ(),
                260,
                3.2,
                1.6,
                3.2,
                0.08
        );

        level.sendParticles(
                ParticleTypes.ENCHANT,
                serverPlayer.getX(),
                serverPlayer.getY() + serverPlayer.getBbHeight() * 0.6,
                serverPlayer.getZ(),
                180,
                2.6,
                1.2,
                2.6,
                0.16
        );

        play(serverPlayer, TensuraSoundEvents.BUFF_ACTIVATE.get(), 1.7F, 0.55F);

        return true;
    }

    /**
     * Works for any living caster on a server level, not only players. With no target in the cone
     * it messages players and returns false, which triggers the refund.
     */
    private boolean castSoulbreaker(LivingEntity entity, OverlordWildMagicConfig.Spell cfg) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return false;
        }

        LivingEntity target = getTarget(entity, cfg.radiusOrRange.get());

        if (target == null) {
            if (entity instanceof Player player) {
                player.displayClientMessage(
                        Component.translatable("tensuramoreoverlord.message.target_fail")
                                .withStyle(ChatFormatting.RED),
                        true
                );
            }

            return false;
        }

        // The hook runs before the damage is dealt.
        OverlordDragonWorldLawHooks.applySoulbreaker(entity, target);

        DamageSource source = entity.damageSources().source(
                TensuraDamageTypes.MAGIC_GENERIC,
                entity
        );

        // Damage is 18% of max health with a floor of 1; a 20 health target takes 3.6, and a 4
        // health target takes 1.0 instead of 0.72.
        target.hurt(source, Math.max(1.0F, target.getMaxHealth() * 0.18F));

        Vec3 start = entity.getEyePosition();
        Vec3 end = target.getEyePosition();

        // Dividing by 47 makes i = 0 land on the caster's eye and i = 47 land exactly on the
        // target's eye.
        for (int i = 0; i < 48; i++) {
            Vec3 point = start.lerp(end, i / 47.0D);

            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    point.x,
                    point.y,
                    point.z,
                    4,
                    0.12,
                    0.12,
                    0.12,
                    0.02
            );

            level.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    point.x,
                    point.y,
                    point.z,
                    2,
                    0.08,
                    0.08,
                    0.08,
                    0.015
            );
        }

        play(entity, TensuraSoundEvents.DEBUFF_ACTIVATE.get(), 1.5F, 0.45F);

        return true;
    }

    /**
     * Needs a server player. It raycasts along the look direction to find a destination and
     * carries allies within griefRadius along, keeping their offsets. Enemies near the destination
     * are thrown back around the old position with effects and damage, and the caster moves last.
     */
    private boolean castDragonEmperorDisplacement(LivingEntity entity, OverlordWildMagicConfig.Spell cfg) {
        if (!(entity instanceof ServerPlayer serverPlayer) || !(entity.level() instanceof ServerLevel level)) {
            return false;
        }

        Vec3 eye = serverPlayer.getEyePosition();
        Vec3 look = serverPlayer.getLookAngle().normalize();

        // Only block colliders stop the ray; fluids are ignored.
        BlockHitResult blockHit = level.clip(new ClipContext(
                eye,
                eye.add(look.scale(cfg.radiusOrRange.get())),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                serverPlayer
        ));

        // A miss puts the destination at full range, possibly in midair; a hit puts it one block
        // above the hit point.
        Vec3 destination = blockHit.getType() == HitResult.Type.MISS
                ? eye.add(look.scale(cfg.radiusOrRange.get()))
                : blockHit.getLocation().add(0.0, 1.0, 0.0);

        Vec3 origin = serverPlayer.position();

        // griefRadius, not radiusOrRange, sizes both the ally box and the enemy box.
        double radius = cfg.griefRadius.get();

        // Allies keep their relative position and move with the caster
        for (LivingEntity living : level.getEntitiesOfClass(
                LivingEntity.class,
                serverPlayer.getBoundingBox().inflate(radius),
                e -> e.isAlive()
                        && e != serverPlayer
                        && e.isAlliedTo(serverPlayer)
        )) {
            // An ally 2 blocks east of the caster lands 2 blocks east of the destination; the
            // target blocks are not checked.
            Vec3 offset = living.position().subtract(origin);

            living.teleportTo(
                    destination.x + offset.x,
                    destination.y + offset.y,
                    destination.z + offset.z
            );

            living.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.WARPING),
                    cfg.durationTicks.get(),
                    3,
                    false,
                    false,
                    true
            ));

            living.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_BARRIER),
                    cfg.durationTicks.get(),
                    5,
                    false,
                    false,
                    true
            ));
        }

        // One damage source is built and reused for every enemy.
        DamageSource source = serverPlayer.damageSources().source(
                TensuraDamageTypes.MAGIC_GENERIC,
                serverPlayer
        );

        // Enemies around the destination are swapped to the caster's old position
        for (LivingEntity living : level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(destination, destination).inflate(radius),
                e -> e != serverPlayer
                        && e.isAlive()
                        && !e.isAlliedTo(serverPlayer)
        )) {
            // The enemy box is centred on the destination and queried before the caster moves.
            // Allies already teleported there are excluded by the alliance test.
            Vec3 offset = living.position().subtract(destination);

            // An enemy standing on the destination has no direction, so the reversed look is used
            // to give it one.
            if (offset.lengthSqr() < 0.0001) {
                offset = serverPlayer.getLookAngle().reverse();
            }

            // The distance from the old position is clamped to between 4 and radius. With radius
            // 10, an enemy 2 blocks from the destination lands 4 blocks out, one 7 blocks away
            // lands 7 out, and one at a box corner 12 blocks away lands 10 out. With radius below
            // 4, every enemy lands exactly radius away.
            Vec3 banish = origin.add(offset.normalize().scale(Math.min(radius, Math.max(4.0, offset.length()))));

            living.teleportTo(banish.x, banish.y, banish.z);

            living.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE),
                    cfg.durationTicks.get(),
                    5,
                    false,
                    false,
                    false
            ));

            living.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE),
                    cfg.durationTicks.get(),
                    5,
                    false,
                    false,
                    false
            ));

            living.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE),
                    cfg.durationTicks.get(),
                    4,
                    false,
                    false,
                    false
            ));

            living.hurt(source, cfg.damage.get().floatValue());
        }

        // The caster moves only after both loops, since they measure from origin and destination
        // as they were before the move.
        serverPlayer.teleportTo(
                level,
                destination.x,
                destination.y,
                destination.z,
                serverPlayer.getYRot(),
                serverPlayer.getXRot()
        );

        serverPlayer.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.WARPING),
                cfg.durationTicks.get(),
                3,
                false,
                false,
                true
        ));

        serverPlayer.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.PHYSICAL_BARRIER),
                cfg.durationTicks.get(),
                5,
                false,
                false,
                true
        ));

        level.sendParticles(
                ParticleTypes.PORTAL,
                origin.x,
                origin.y + 1.0,
                origin.z,
                180,
                2.5,
                1.2,
                2.5,
                0.26
        );

        level.sendParticles(
                ParticleTypes.REVERSE_PORTAL,
                destination.x,
                destination.y + 1.0,
                destination.z,
                220,
                3.0,
                1.7,
                3.0,
                0.20
        );

        play(serverPlayer, TensuraSoundEvents.CAST_SPACE.get(), 1.35F, 0.60F);

        return true;
    }

    /**
     * Picks the non-allied living entity whose eye is most closely in line with the look
     * direction. Its dot product must exceed 0.86, roughly a 31 degree cone, and it must be within
     * range; it is the best aligned, not the nearest. Returns null when nothing qualifies.
     */
    private LivingEntity getTarget(LivingEntity entity, double range) {
        Vec3 start = entity.getEyePosition();
        Vec3 look = entity.getLookAngle().normalize();

        LivingEntity best = null;
        double bestDot = -1.0;

        // The box is a coarse pre-filter, stretched along the look and padded by 4; the distance
        // and angle tests below do the exact selection.
        AABB box = entity.getBoundingBox()
                .expandTowards(look.scale(range))
                .inflate(4.0);

        for (LivingEntity living : entity.level().getEntitiesOfClass(
                LivingEntity.class,
                box,
                e -> e != entity
                        && e.isAlive()
                        && !e.isAlliedTo(entity)
        )) {
            Vec3 to = living.getEyePosition().subtract(start);
            double distance = to.length();

            // A zero distance is skipped so the direction vector is never normalized from zero
            // length.
            if (distance <= 0.0 || distance > range) {
                continue;
            }

            double dot = to.normalize().dot(look);

            // bestDot starts at -1, but the 0.86 threshold is what actually gates the first pick.
            if (dot > bestDot && dot > 0.86) {
                bestDot = dot;
                best = living;
            }
        }

        return best;
    }

    /**
     * Turns the visible cost back into stored soul points and adds them in long arithmetic,
     * clamped at Integer.MAX_VALUE so a near-full store cannot wrap negative. It then marks the
     * storage dirty and syncs.
     */
    private static void refundVisibleSouls(LivingEntity entity, int visibleCost) {
        int stored = OverlordDragonWorldLawData.visibleSoulsToStored(visibleCost);

        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setSoulPoints((int) Math.min(Integer.MAX_VALUE, (long) existence.getSoulPoints() + stored));
        existence.markDirty();

        sync(entity);
    }

    /**
     * A null player argument means no nearby player is left out of hearing the sound, including
     * the caster.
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
     * Only server players are synced, first the dragon data payload and then the world law state;
     * other entities get nothing.
     */
    private static void sync(LivingEntity entity) {
        if (entity instanceof ServerPlayer serverPlayer) {
            NetworkManager.sendToPlayer(serverPlayer, OverlordDragonDataSyncPayload.from(serverPlayer));
            OverlordDragonWorldLawHooks.trySync(serverPlayer);
        }
    }
}
