/*
 * Runs five soul spells as one spiritual magic ability, with the spell chosen by the SoulSpell
 * value passed to the constructor and every number read live from that spell's config. While the
 * key is held and the cast takes longer than one tick, a resistance degradation modifier is
 * applied, a charge visual is drawn each tick, and a VFX payload is sent on the first held tick.
 * Once held long enough, releasing on the server spends souls, then runs the matching cast method.
 * A failed cast refunds the souls; a successful one swings the arm, grants mastery, starts the
 * cooldown and syncs the player.
 */
package com.github.prinevo.moreoverlord.ability.magic.soul;

import com.github.prinevo.moreoverlord.config.OverlordSoulMagicConfig;
import com.github.prinevo.moreoverlord.net.msg.GraspHeartEffectPayload;
import com.github.prinevo.moreoverlord.net.msg.SoulMagicVfxPayload;
import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.variant.MagicCircleVariant;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SoulMagic extends Magic {
    /**
     * Shared by the charge particles and the hit particles of Grasp Heart, so both show the same
     * redstone-block debris.
     */
    private static final BlockParticleOption GRASP_HEART_PARTICLE =
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.REDSTONE_BLOCK.defaultBlockState());

    private final SoulSpell spell;
    /**
     * Built from the spell id, so each spell adds and removes only its own modifier, and the same
     * key that is added in addHeldAttributeModifiers is removed in removeAttributeModifiers.
     */
    private final ResourceLocation resistanceDegradationId;

    public SoulMagic(SoulSpell spell) {
        super(MagicType.SPIRITUAL);
        this.spell = spell;
        this.resistanceDegradationId = ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord",
                "soul_magic_" + spell.id() + "_resistance_degradation");
    }

    @Nullable
    public MutableComponent getColoredName() {
        // Passes a null base name through instead of styling it.
        MutableComponent name = super.getName();
        return name == null ? null : name.withStyle(ChatFormatting.DARK_PURPLE);
    }

    public @NotNull ResourceLocation getSkillIcon() {
        // The switch has no default, so it must list every spell; three of them share the same
        // texture.
        return switch (spell) {
            case GRASP_HEART -> ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/magic/soul/e.png");
            case CRY_OF_THE_BANSHEE -> ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/magic/soul/e.png");
            case BLACK_HOLE -> ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/magic/soul/blackhole.png");
            case FALLEN_DOWN -> ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/magic/soul/fallen_down.png");
            case REALITY_SLASH -> ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/magic/soul/e.png");
        };
    }

    /**
     * Every mode maps to the spell id, so the mode number never changes the id.
     */
    public String getModeId(ManasSkillInstance instance, int mode) {
        return spell.id();
    }

    @Override
    public void addHeldAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
        super.addHeldAttributeModifiers(instance, entity, mode);
        // The modifier only applies to spells that actually charge (more than one tick) and are
        // not blocked from casting.
        if (getCastingTime(instance, entity) <= 1 || isCastingBlocked(instance, entity)) return;

        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        if (attribute == null) return;
        // Removing first keeps repeated per-tick calls from stacking. If the config amount is zero
        // or negative, no modifier is left at all.
        attribute.removeModifier(resistanceDegradationId);

        double amount = spell.cfg().resistanceDegradation.get();
        if (amount > 0.0D) {
            attribute.addOrUpdateTransientModifier(new AttributeModifier(
                    resistanceDegradationId,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    @Override
    public void removeAttributeModifiers(ManasSkillInstance instance, LivingEntity entity, int mode) {
        super.removeAttributeModifiers(instance, entity, mode);
        AttributeInstance attribute = entity.getAttribute(TensuraAttributes.RESISTANCE_DEGRADATION);
        // Runs even if no modifier was added, so clean-up is harmless after an instant or blocked
        // cast.
        if (attribute != null) attribute.removeModifier(resistanceDegradationId);
    }

    @Override
    public DamageSource createSource(ManasSkillInstance instance, LivingEntity attacker, ResourceKey<DamageType> type, int mode) {
        return super.createSource(instance, attacker, type, mode);
    }

    @Override
    public boolean isInstantCast(ManasSkillInstance instance, LivingEntity entity) {
        // These two spells always need a held charge; the others follow the base rule.
        if (spell == SoulSpell.FALLEN_DOWN || spell == SoulSpell.REALITY_SLASH) return false;
        return super.isInstantCast(instance, entity);
    }

    /**
     * Cast times are read from config on every call, so config changes apply without rebuilding
     * the spell.
     */
    public int getDefaultCastTime() {
        return spell.cfg().castTicks.get();
    }

    public int getMasteryCastTime() {
        return spell.cfg().masteredCastTicks.get();
    }

    public int getMaxMastery() {
        // Fallen Down needs twice as many mastery points as the other spells, 2000 against 1000.
        return spell == SoulSpell.FALLEN_DOWN ? 2000 : 1000;
    }

    /**
     * Both mana costs are zero; the spell's real price is souls, taken in onRelease through
     * takeSouls.
     */
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 0.0D;
    }

    @Override
    protected void applyCastingVisual(ManasSkillInstance instance, Player entity, int heldTicks, int mode, int castTime) {
        super.applyCastingVisual(instance, entity, heldTicks, mode, castTime);
        // Instant casts get only the base visual.
        if (castTime <= 1) return;

        // Keep Grasp Heart simple and tied to the hand while charging.
        if (spell == SoulSpell.GRASP_HEART) {
            // Particles are sent every fourth held tick, and only when running on the server.
            if (heldTicks % 4 == 0 && entity.level() instanceof ServerLevel level) {
                spawnGraspHandChargeParticles(level, entity, heldTicks, castTime);
            }
            // Its VFX goes out on the first held tick too, like the other spells' below.
            if (heldTicks == 0 && entity.level() instanceof ServerLevel level) {
                SoulMagicVfxPayload.send(level, entity, spell.vfx(), resolveCastPosition(entity, spell.cfg().range.get()), radiusForVfx(), castTime + 35, castTime);
            }
            return;
        }

        // Circle size grows with the spell's reach; Fallen Down draws the largest circle at 8.5.
        float circleSize = spell == SoulSpell.FALLEN_DOWN ? 8.5F
                : spell == SoulSpell.CRY_OF_THE_BANSHEE ? 4.2F
                : spell == SoulSpell.BLACK_HOLE ? 3.2F
                : spell == SoulSpell.REALITY_SLASH ? 2.4F
                : 1.5F;

        // Drawn on every held tick for the spells that get past the Grasp Heart branch.
        MagicCircle.castMagicCircle(
                circleSize,
                25,
                MagicCircleVariant.DARK,
                entity,
                instance.getOrCreateTag(),
                circleSize * 0.25F,
                Vec3.ZERO,
                instance,
                mode,
                Pair.of(0.0D, 0.0D));

        // Send the VFX only once at cast start.
        if (spell == SoulSpell.REALITY_SLASH) return;

        // The VFX outlives the charge by 35 ticks; for example, a 40-tick cast gives a 75-tick
        // effect. Its position is the aimed target's mid-body, or else where the look ray ends.
        if (heldTicks == 0 && entity.level() instanceof ServerLevel level) {
            Vec3 pos = resolveCastPosition(entity, spell.cfg().range.get());
            SoulMagicVfxPayload.send(level, entity, spell.vfx(), pos, radiusForVfx(), castTime + 35, castTime);
        }
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // All effects, soul changes and cooldowns are decided on the server only.
        if (entity.level().isClientSide()) return;
        // Releasing before the cast time is reached does nothing: no souls are spent, no cooldown
        // starts and no fail sound plays.
        if (heldTicks < getCastingTime(instance, entity)) return;

        OverlordSoulMagicConfig.Spell cfg = spell.cfg();
        // Grasp Heart checks for a target before charging souls, so a miss costs nothing.
        // castGraspHeart looks up the target again.
        if (spell == SoulSpell.GRASP_HEART && getTarget(entity, cfg.range.get()) == null) {
            playFailSound(entity);
            return;
        }
        // takeSouls tells a player about the shortage itself, so only the sound is added here.
        if (!takeSouls(entity, cfg.soulCost.get())) {
            playFailSound(entity);
            return;
        }

        // Cry of the Banshee, Black Hole and Fallen Down return true whenever they run on a
        // server, even if nothing was hit. Reality Slash can still fail and trigger the refund
        // below.
        boolean success = switch (spell) {
            case GRASP_HEART -> castGraspHeart(instance, entity, cfg);
            case CRY_OF_THE_BANSHEE -> castCryOfTheBanshee(instance, entity, cfg);
            case BLACK_HOLE -> castBlackHole(instance, entity, cfg);
            case FALLEN_DOWN -> castFallenDown(instance, entity, cfg);
            case REALITY_SLASH -> castRealitySlash(instance, entity, cfg);
        };

        // A failed cast gives back the full soul cost and grants no mastery or cooldown.
        if (!success) {
            refundSouls(entity, cfg.soulCost.get());
            playFailSound(entity);
            sync(entity);
            return;
        }

        entity.swing(InteractionHand.MAIN_HAND, true);
        // Fallen Down plays the activation sound at a lower pitch than the other spells.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.BUFF_ACTIVATE.get(), SoundSource.PLAYERS, 1.25F, spell == SoulSpell.FALLEN_DOWN ? 0.42F : 0.75F);
        instance.addMasteryPoint(entity);
        // The cooldown is stored per mode.
        instance.setCoolDown(cfg.cooldownTicks.get(), mode);
        sync(entity);
    }

    private boolean castGraspHeart(ManasSkillInstance instance, LivingEntity entity, OverlordSoulMagicConfig.Spell cfg) {
        // The target is looked up again here, so a target that has just died or moved out of range
        // makes the cast fail and the souls be refunded.
        LivingEntity target = getTarget(entity, cfg.range.get());
        if (target == null) return false;

        DamageSource source = createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0);
        float damage = cfg.damage.get().floatValue();
        // Damage is multiplied by 2.25 when the target is at or below the execute ratio. For
        // example, with a ratio of 0.25 and a max health of 40, a target at 10 health takes 20 ×
        // 2.25 = 45 instead of 20.
        if (target.getHealth() <= target.getMaxHealth() * cfg.lowHealthExecuteRatio.get()) damage *= 2.25F;
        target.hurt(source, damage);
        // The trailing false flags make Paralysis (120 ticks) and Curse (180 ticks) non-ambient,
        // with no particles and no icon.
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 120, 3, false, false, false));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 180, 3, false, false, false));
        if (entity.level() instanceof ServerLevel level) {
            spawnGraspHeartParticles(level, entity, target);
            // 74 ticks = 3.7s.
            GraspHeartEffectPayload.send(target, 74, 1.0F);
            level.playSound(null, target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(),
                    SoundEvents.WARDEN_HEARTBEAT, SoundSource.PLAYERS, 1.8F, 0.72F);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    TensuraSoundEvents.DEBUFF_ACTIVATE.get(), SoundSource.PLAYERS, 1.0F, 0.48F);
        }
        return true;
    }

    private static void spawnGraspHandChargeParticles(ServerLevel level, LivingEntity caster, int heldTicks, int castTime) {
        Vec3 hand = graspHandPos(caster);
        // Charge progress runs from 0 to 1, and Math.max stops a zero cast time from dividing by
        // zero. For example, at held tick 20 of a 40-tick cast, progress is 0.5, giving 5 + 4 = 9
        // particles at a speed of 0.0275.
        float chargeProgress = Mth.clamp(heldTicks / (float) Math.max(1, castTime), 0.0F, 1.0F);
        int count = 5 + (int) (chargeProgress * 9.0F);
        level.sendParticles(GRASP_HEART_PARTICLE, hand.x, hand.y, hand.z, count, 0.055D, 0.045D, 0.055D, 0.015D + chargeProgress * 0.025D);
        // This method is only called on ticks that are multiples of 4, so the spores appear on
        // ticks that are multiples of 12.
        if (heldTicks % 12 == 0) {
            level.sendParticles(ParticleTypes.CRIMSON_SPORE, hand.x, hand.y, hand.z, 6, 0.08D, 0.06D, 0.08D, 0.006D);
        }
    }

    private static void spawnGraspHeartParticles(ServerLevel level, LivingEntity caster, LivingEntity target) {
        Vec3 hand = graspHandPos(caster);
        // The chest point sits at 56% of the target's height.
        Vec3 chest = target.position().add(0.0D, target.getBbHeight() * 0.56D, 0.0D);

        level.sendParticles(GRASP_HEART_PARTICLE, hand.x, hand.y, hand.z, 75, 0.14D, 0.11D, 0.14D, 0.055D);
        level.sendParticles(GRASP_HEART_PARTICLE, chest.x, chest.y, chest.z, 185, 0.34D, 0.28D, 0.34D, 0.075D);
        level.sendParticles(ParticleTypes.CRIMSON_SPORE, chest.x, chest.y, chest.z, 70, 0.42D, 0.34D, 0.42D, 0.025D);
        level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, chest.x, chest.y + 0.05D, chest.z, 10, 0.22D, 0.18D, 0.22D, 0.08D);

        // The radius grows from 0.14 to 0.14 + 15 × 0.017 = 0.395 over the 16 points, giving a
        // spiral rather than a circle. The sin(2·angle) term ripples the height twice per turn.
        for (int i = 0; i < 16; i++) {
            double angle = (Math.PI * 2.0D * i) / 16.0D;
            double radius = 0.14D + i * 0.017D;
            double x = chest.x + Math.cos(angle) * radius;
            double z = chest.z + Math.sin(angle) * radius;
            double y = chest.y + Math.sin(angle * 2.0D) * 0.045D;
            level.sendParticles(GRASP_HEART_PARTICLE, x, y, z, 6, 0.018D, 0.018D, 0.018D, 0.035D);
        }

        // A little bloodline connecting the casting hand to the enemy chest.
        for (int i = 0; i < 9; i++) {
            // t runs from 0.1 to 0.9, so the line leaves out the hand and chest points, which
            // already have bursts of their own.
            double t = (i + 1.0D) / 10.0D;
            Vec3 p = hand.lerp(chest, t);
            level.sendParticles(GRASP_HEART_PARTICLE, p.x, p.y, p.z, 4, 0.025D, 0.025D, 0.025D, 0.018D);
        }
    }

    private static Vec3 graspHandPos(LivingEntity caster) {
        Vec3 forward = caster.getLookAngle().normalize();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // When the caster looks straight up or down, forward × up is close to zero, so the X axis
        // is used as the side direction instead.
        Vec3 right = forward.cross(up).normalize();
        if (right.lengthSqr() < 0.001D) right = new Vec3(1.0D, 0.0D, 0.0D);

        // Left-handed casters get the point mirrored to their left side.
        double side = caster.getMainArm() == HumanoidArm.LEFT ? -1.0D : 1.0D;
        // The hand point is 0.52 ahead of the eyes, 0.31 to the main-arm side and 0.36 below eye
        // level.
        return caster.getEyePosition()
                .add(forward.scale(0.52D))
                .add(right.scale(0.31D * side))
                .add(0.0D, -0.36D, 0.0D);
    }

    private boolean castCryOfTheBanshee(ManasSkillInstance instance, LivingEntity entity, OverlordSoulMagicConfig.Spell cfg) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        DamageSource source = createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0);
        double radius = cfg.radius.get();
        // The area is the caster's bounding box grown by the radius, and the filter leaves out the
        // caster, dead entities and allies.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(radius),
                candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
            double dist = target.distanceTo(entity);
            // Damage falls off with distance and is never lower than the secondary damage. For
            // example, with damage 30, secondary 5 and radius 10, a target at distance 4 takes 30
            // × 0.6 + 5 = 23. A box corner at distance 12 gives −6 + 5 = −1, which is raised to 5.
            float damage = (float) Math.max(cfg.secondaryDamage.get(), cfg.damage.get() * (1.0D - dist / Math.max(1.0D, radius)) + cfg.secondaryDamage.get());
            // Below the execute ratio, damage is multiplied by 1.85.
            if (target.getHealth() <= target.getMaxHealth() * cfg.lowHealthExecuteRatio.get()) damage *= 1.85F;
            target.hurt(source, damage);
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 140, 1, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), 180, 3, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 180, 3, false, false, false));
        }
        // This VFX is centred on the caster rather than on an aimed point.
        SoulMagicVfxPayload.send(level, entity, spell.vfx(), entity.position(), (float) radius, 82, 20);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.DEBUFF_ACTIVATE.get(), SoundSource.PLAYERS, 1.4F, 0.55F);
        return true;
    }

    private boolean castBlackHole(ManasSkillInstance instance, LivingEntity entity, OverlordSoulMagicConfig.Spell cfg) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        // The centre is the aimed target's mid-body, else the first block hit, else the point at
        // full range.
        Vec3 pos = resolveCastPosition(entity, cfg.range.get());
        DamageSource source = createSource(instance, entity, TensuraDamageTypes.GRAVITY_ELEMENTAL, 0);
        double radius = cfg.radius.get();
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, new AABB(pos, pos).inflate(radius),
                candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
            // Distance is clamped to at least 1, so even a target at the centre takes damage × (1
            // − 1/radius) rather than full damage.
            double dist = Math.max(1.0D, target.position().distanceTo(pos));
            // Pull strength falls with distance but never below 8% of its value, because the
            // falloff is capped at 0.92. For example, with a pull of 2, radius 8 and distance 4,
            // the pull is 2 × 0.5 = 1.
            Vec3 pull = pos.subtract(target.position()).normalize().scale(cfg.pullStrength.get() * (1.0D - Math.min(0.92D, dist / Math.max(1.0D, radius))));
            // The extra 0.12 upward lift goes on top of the pull toward the centre.
            target.setDeltaMovement(target.getDeltaMovement().add(pull.x, pull.y + 0.12D, pull.z));
            // The query area is a box, so targets in its corners beyond the radius get the
            // secondary damage as the floor.
            target.hurt(source, (float) Math.max(cfg.secondaryDamage.get(), cfg.damage.get() * (1.0D - dist / Math.max(1.0D, radius))));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 120, 4, false, false, false));
        }
        SoulMagicVfxPayload.send(level, entity, spell.vfx(), pos, (float) radius, 112, 20);
        return true;
    }

    private boolean castRealitySlash(ManasSkillInstance instance, LivingEntity entity, OverlordSoulMagicConfig.Spell cfg) {
        if (!(entity.level() instanceof ServerLevel level)) return false;

        Vec3 eye = entity.getEyePosition();
        Vec3 look = entity.getLookAngle().normalize();
        // Range is at least 8 blocks, even if the config is set lower.
        double range = Math.max(8.0D, cfg.range.get());
        boolean wide = entity.isShiftKeyDown();
        // Crouching makes a wide slash that is shorter, at 72% of the range. For example, with
        // radius 10, the wide width is max(2.8, 4.2) = 4.2 and the narrow width is max(1.15, 1.8)
        // = 1.8.
        double width = wide ? Math.max(2.8D, cfg.radius.get() * 0.42D) : Math.max(1.15D, cfg.radius.get() * 0.18D);
        double endRange = wide ? range * 0.72D : range;
        Vec3 end = eye.add(look.scale(endRange));

        // The slash stops at the first solid collider block; fluids do not stop it.
        BlockHitResult blockHit = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (blockHit.getType() != HitResult.Type.MISS) end = blockHit.getLocation();

        DamageSource source = createSource(instance, entity, TensuraDamageTypes.SPACE_ELEMENTAL, 0);
        double length = eye.distanceTo(end);
        // Fails when a block is within half a block of the eyes, so there is no space to slash.
        if (length <= 0.5D) return false;

        int hit = 0;
        // For example, damage 40 and secondary 6 give max(14, 32.8) = 32.8, and a wide slash
        // scales this to about 23.6.
        float baseDamage = (float) Math.max(cfg.secondaryDamage.get() + 8.0D, cfg.damage.get() * 0.82D);
        if (wide) baseDamage *= 0.72F;
        // The box is padded past the width to catch candidates; the exact test is the segment
        // distance below.
        AABB area = new AABB(eye, end).inflate(width + 1.0D, width + 1.5D, width + 1.0D);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area,
                candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
            Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            // t is how far along the look ray the target's centre projects. Targets more than 0.5
            // behind the eyes, or more than 0.75 past the end, are skipped.
            double t = center.subtract(eye).dot(look);
            if (t < -0.5D || t > length + 0.75D) continue;
            Vec3 closest = eye.add(look.scale(Mth.clamp(t, 0.0D, length)));
            // Wider targets are allowed 55% of their own width on top of the slash width.
            double allowed = width + target.getBbWidth() * 0.55D;
            if (center.distanceTo(closest) > allowed) continue;

            // Clearing invulnerability lets the slash land on a target that was hurt moments
            // before.
            target.invulnerableTime = 0;
            target.hurt(source, baseDamage);
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE), 100, 2, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE), 70, 1, false, false, false));
            Vec3 knock = look.scale(0.42D).add(0.0D, 0.08D, 0.0D);
            target.setDeltaMovement(target.getDeltaMovement().add(knock));
            // Marks the target so the new knockback velocity is sent to clients.
            target.hurtMarked = true;
            hit++;
        }

        spawnRealitySlashParticles(level, entity, eye, end, width, wide);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.8F, wide ? 0.55F : 0.72F);
        level.playSound(null, end.x, end.y, end.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.2F, 0.42F);
        // A slash into open air that hits no one counts as a failure and leads to a refund.
        // Striking a block counts as a success.
        return hit > 0 || blockHit.getType() != HitResult.Type.MISS;
    }

    private static void spawnRealitySlashParticles(ServerLevel level, LivingEntity caster, Vec3 start, Vec3 end, double width, boolean wide) {
        Vec3 dir = end.subtract(start);
        double length = dir.length();
        if (length <= 0.001D) return;
        dir = dir.normalize();
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 side = dir.cross(up);
        // A vertical slash would give a zero cross product, so the X axis is used as the side
        // direction.
        if (side.lengthSqr() < 0.001D) side = new Vec3(1.0D, 0.0D, 0.0D);
        side = side.normalize();

        // Point density is three per block, clamped to between 16 and 72. For example, length 10
        // gives 30 steps, while length 30 would give 90 and is capped at 72.
        int steps = Mth.clamp((int) (length * 3.0D), 16, 72);
        double arc = wide ? 1.35D : 0.72D;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 base = start.lerp(end, t);
            // wave is 0 at both ends and 1 at the middle, so the upper trail swings across the
            // side and rises at mid-slash. The lower trail mirrors it sideways and dips only 0.22
            // as far.
            double wave = Math.sin(t * Math.PI);
            Vec3 upper = base.add(side.scale((wave - 0.5D) * width * arc)).add(0.0D, wave * width * 0.55D, 0.0D);
            Vec3 lower = base.add(side.scale((0.5D - wave) * width * arc)).add(0.0D, -wave * width * 0.22D, 0.0D);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, upper.x, upper.y, upper.z, wide ? 4 : 2, 0.035D, 0.035D, 0.035D, 0.018D);
            level.sendParticles(ParticleTypes.DRAGON_BREATH, upper.x, upper.y, upper.z, wide ? 3 : 1, 0.025D, 0.025D, 0.025D, 0.004D);
            if (i % 2 == 0) level.sendParticles(ParticleTypes.SWEEP_ATTACK, base.x, base.y, base.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            if (i % 4 == 0) level.sendParticles(ParticleTypes.END_ROD, lower.x, lower.y, lower.z, 1, 0.02D, 0.02D, 0.02D, 0.01D);
        }

        Vec3 mid = start.lerp(end, 0.5D);
        level.sendParticles(ParticleTypes.SONIC_BOOM, mid.x, mid.y, mid.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.FLASH, end.x, end.y, end.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // A ring of 18 points with radius 0.62 × width stands upright at the end point, in the
        // plane of the side and vertical axes.
        for (int i = 0; i < 18; i++) {
            double angle = (Math.PI * 2.0D * i) / 18.0D;
            Vec3 p = end.add(side.scale(Math.cos(angle) * width * 0.62D)).add(0.0D, Math.sin(angle) * width * 0.62D, 0.0D);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, p.x, p.y, p.z, 2, 0.015D, 0.015D, 0.015D, 0.02D);
        }
    }

    private boolean castFallenDown(ManasSkillInstance instance, LivingEntity entity, OverlordSoulMagicConfig.Spell cfg) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        Vec3 pos = resolveCastPosition(entity, cfg.range.get());
        DamageSource light = createSource(instance, entity, TensuraDamageTypes.LIGHT_ELEMENTAL, 0);
        DamageSource dark = createSource(instance, entity, TensuraDamageTypes.DARKNESS_ELEMENTAL, 0);
        double radius = cfg.radius.get();
        // The box is twice as tall as it is wide, but the distance check below trims the hits to a
        // sphere of the radius.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos, pos).inflate(radius, radius * 2.0D, radius),
                candidate -> candidate != entity && candidate.isAlive() && !candidate.isAlliedTo(entity))) {
            double dist = target.position().distanceTo(pos);
            if (dist > radius) continue;
            // Main damage never falls below 45% of the base. For example, with damage 100 and
            // radius 10, distance 7 gives max(45, 30) = 45, and distance 2 gives 80.
            float main = (float) Math.max(cfg.damage.get() * 0.45D, cfg.damage.get() * (1.0D - dist / Math.max(1.0D, radius)));
            float secondary = cfg.secondaryDamage.get().floatValue();
            target.hurt(light, main);
            // The dark hit is skipped if the light hit already killed the target, and clears the
            // light hit's immunity so it lands in full.
            if (secondary > 0.0F && target.isAlive()) {
                target.invulnerableTime = 0;
                target.hurt(dark, secondary);
            }
            // Sets fire to at least 240 ticks without shortening a longer burn.
            target.setRemainingFireTicks(Math.max(target.getRemainingFireTicks(), 240));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 260, 5, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 120, 1, false, false, false));
        }
        // Blocks are broken after all entities have been damaged.
        grief(level, pos, cfg);
        SoulMagicVfxPayload.send(level, entity, spell.vfx(), pos, (float) radius, 330, 150);
        level.playSound(null, pos.x, pos.y, pos.z, TensuraSoundEvents.CAST_FIRE.get(), SoundSource.PLAYERS, 4.0F, 0.35F);
        return true;
    }

    private void grief(ServerLevel level, Vec3 pos, OverlordSoulMagicConfig.Spell cfg) {
        double radius = cfg.griefRadius.get();
        double chance = cfg.griefChance.get();
        // Does nothing when the radius or chance is non-positive, or when the mobGriefing game
        // rule is off.
        if (radius <= 0.0D || chance <= 0.0D || !level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) return;
        BlockPos center = BlockPos.containing(pos);
        // The scan reaches only 2 blocks below the centre but up to r blocks above; the
        // squared-distance check then rounds the area to a sphere.
        int r = (int) Math.ceil(radius);
        for (BlockPos blockPos : BlockPos.betweenClosed(center.offset(-r, -2, -r), center.offset(r, r, r))) {
            if (blockPos.distSqr(center) > radius * radius) continue;
            // Each block breaks with the configured chance; for example, 0.3 breaks about 30% of
            // the eligible blocks.
            if (level.random.nextDouble() > chance) continue;
            if (level.getBlockState(blockPos).isAir()) continue;
            // A negative destroy speed marks unbreakable blocks such as bedrock, which are left
            // alone.
            if (level.getBlockState(blockPos).getDestroySpeed(level, blockPos) < 0.0F) continue;
            // Blocks are destroyed without drops.
            level.destroyBlock(blockPos, false);
        }
    }

    private boolean takeSouls(LivingEntity entity, int visibleCost) {
        // A zero or negative cost is free and always succeeds.
        if (visibleCost <= 0) return true;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // Visible souls are soulPoints / 1000, so a visible cost of 80
        // consumes 80,000 internal soul units.
        int internalCost = safeInternalSouls(visibleCost);
        // The balance is checked before subtracting, so soul points never go below zero here.
        if (existence.getSoulPoints() < internalCost) {
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.literal("Not enough souls. Need " + visibleCost + ".")
                        .withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        existence.setSoulPoints(existence.getSoulPoints() - internalCost);

        // Mark dirty so the new soul value gets synced.
        existence.markDirty();

        if (entity instanceof Player player) {
            player.displayClientMessage(Component.literal("Soul Magic: -" + visibleCost + " souls")
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        // Synced straight away, so the new balance shows even if the cast then fails and refunds.
        sync(entity);
        return true;
    }

    private static void refundSouls(LivingEntity entity, int visibleCost) {
        if (visibleCost <= 0) return;
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // The sum is done as a long and capped at Integer.MAX_VALUE, so a refund cannot overflow
        // the balance.
        existence.setSoulPoints((int) Math.min(Integer.MAX_VALUE, (long) existence.getSoulPoints() + safeInternalSouls(visibleCost)));
        existence.markDirty();
    }

    private static int safeInternalSouls(int visibleSouls) {
        if (visibleSouls <= 0) return 0;
        // Any cost of 2,147,483 or more maps to Integer.MAX_VALUE, so visibleSouls × 1000 below
        // that never overflows an int.
        if (visibleSouls >= 2_147_483) return Integer.MAX_VALUE;
        return visibleSouls * 1000;
    }

    private static LivingEntity getTarget(LivingEntity entity, double range) {
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, range, false, true);
        // Treats the caster itself or a dead entity as no target.
        return target == null || target == entity || !target.isAlive() ? null : target;
    }

    private static Vec3 resolveCastPosition(LivingEntity entity, double range) {
        LivingEntity target = getTarget(entity, range);
        // An aimed target wins and is hit at its mid-height. Otherwise the look ray is clipped
        // against blocks, and a miss falls back to the full-range point.
        if (target != null) return target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        BlockHitResult hit = entity.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.getType() != HitResult.Type.MISS) return hit.getLocation();
        return end;
    }

    private float radiusForVfx() {
        // A non-positive radius becomes 4, and anything below 2 is raised to 2. For example,
        // radius 0 gives 4, radius 1.5 gives 2 and radius 6 gives 6.
        return (float) Math.max(2.0D, spell.cfg().radius.get() > 0.0D ? spell.cfg().radius.get() : 4.0D);
    }

    private void playFailSound(LivingEntity entity) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                TensuraSoundEvents.GENERIC_CAST_FAIL.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Only server players are synced. The method is looked up by reflection, first with a
     * ServerPlayer parameter and then with none, and any failure of both is ignored, so the call
     * never throws.
     */
    private static void sync(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            try {
                player.getClass().getMethod("manasCore$sync", ServerPlayer.class).invoke(player, player);
            } catch (Throwable ignored) {
                try {
                    player.getClass().getMethod("manasCore$sync").invoke(player);
                } catch (Throwable ignoredAgain) {
                }
            }
        }
    }
}
