/*
 * Implements a toggleable two-mode intrinsic skill that works only while OverlordUndeadHandler
 * reports the entity as a wight lord. Toggling on adds range and speed attribute modifiers under
 * the RANGE and SPEED keys, and toggling off removes them by the same keys. While toggled, onTick
 * runs a once-per-second aura that damages, debuffs and pulls nearby non-allied entities and heals
 * the caster. Pressing the key dispatches by mode to a single-target soul seizure or an area dead
 * court, and each grants wight essence and soul seizure progress, a mastery point and a per-mode
 * cooldown.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.particle.option.SpiritParticleOptions;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class WightLordDominionSkill extends OverlordIntrinsicSkillBase {
    /**
     * Modifier keys. onToggleOn and onToggleOff pass the same key, so the modifier added on
     * toggle-on is the one removed on toggle-off.
     */
    private static final ResourceLocation RANGE = id("wight_lord_range");
    private static final ResourceLocation SPEED = id("wight_lord_speed");

    @NotNull
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e.png");
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // Two modes, 0 and 1, which match getModeId and the branch in onPressed.
        return 2;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Mode 1 is dead court, and every other mode value, including 0, maps to soul seizure;
        // onPressed uses the same split.
        return mode == 1 ? "wight_lord_dominion.dead_court" : "wight_lord_dominion.soul_seizure";
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return OverlordUndeadHandler.isWightLord(entity);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // canTick and the first guard in onTick check the same toggle and wight lord conditions,
        // so onTick does nothing even if it is called without canTick.
        return instance.isToggled() && OverlordUndeadHandler.isWightLord(entity);
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        // Runs only on the server and only when tickCount is a multiple of 20, which is once a
        // second at the standard 20 ticks per second; every other tick returns immediately.
        if (!instance.isToggled() || !OverlordUndeadHandler.isWightLord(entity) || entity.level().isClientSide() || entity.tickCount % 20 != 0) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        int hit = 0;
        // Targets are living entities inside the caster's bounding box grown by 12 blocks on every
        // side, excluding the caster, dead entities and allies.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(12.0), e -> e != entity && e.isAlive() && !e.isAlliedTo(entity))) {
            target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), 49.0F);
            // Durations are in ticks (100 is 5 seconds) and amplifiers are zero-based, so 3 is
            // level IV. The three false flags make the effect non-ambient, hide its particles and
            // hide its icon.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 100, 3, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 100, 2, false, false, false));
            // The pull vector points from the target to the caster, normalized and scaled to
            // length 0.7. Only its horizontal parts are used, with a fixed upward 0.12 added, so
            // targets are lifted slightly while being dragged in.
            Vec3 pull = entity.position().subtract(target.position()).normalize().scale(0.7D);
            target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.12D, pull.z));
            hit++;
        }
        // Heals 7 per target, capped at 70: 3 targets heal 21, and 10 or more targets all heal 70.
        if (hit > 0) entity.heal(Math.min(70.0F, hit * 7.0F));
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!OverlordUndeadHandler.isWightLord(entity)) return;
        // Interaction range gains a flat 35. Movement speed uses ADD_MULTIPLIED_TOTAL, which
        // multiplies the final value by 1 + 1.26, so 0.1 becomes 0.226.
        add(entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), RANGE, 35.0D, AttributeModifier.Operation.ADD_VALUE);
        add(entity.getAttribute(Attributes.MOVEMENT_SPEED), SPEED, 1.26D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        // There is no wight lord check here, so the modifiers are removed even if the entity
        // stopped being a wight lord while the skill was toggled.
        remove(entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), RANGE);
        remove(entity.getAttribute(Attributes.MOVEMENT_SPEED), SPEED);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The cooldown is checked per mode, so one mode's cooldown does not block the other.
        if (!OverlordUndeadHandler.isWightLord(entity) || instance.onCoolDown(mode)) return;
        if (mode == 1) deadCourt(instance, entity, mode);
        else soulSeizure(instance, entity, mode);
    }

    private static void soulSeizure(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Picks the entity the caster is aiming at within 56 blocks. A miss, a self-target or a
        // dead target returns before any reward, so no cooldown or mastery is applied.
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, 56.0D, false, true);
        if (target == null || target == entity || !target.isAlive()) return;
        target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), 322.0F);
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 160, 3, false, false, false));
        target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 240, 4, false, false, false));
        entity.heal(70.0F);
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        // Adds 21 soul points to the caster's existence storage, and markDirty is called after the
        // write.
        existence.setSoulPoints(Math.min(Integer.MAX_VALUE, existence.getSoulPoints() + 21));
        existence.markDirty();
        // Particles are sent only from a server level. The damage, effects and data changes above
        // run without this check.
        if (entity.level() instanceof ServerLevel level) {
            spawnSpirit(level, target, 90, 1.2D, 0.55F, 0.12F, 1.0F, 0.65F, 45);
            level.sendParticles(TensuraParticleTypes.PURPLE_LIGHTNING_SPARK.get(), target.getX(), target.getY() + target.getBbHeight() * 0.55D, target.getZ(), 65, 0.9D, 0.9D, 0.9D, 0.12D);
        }
        OverlordUndeadData.addWightEssence(entity, 7);
        OverlordUndeadData.addSoulSeizure(entity, 7);
        instance.addMasteryPoint(entity);
        // The cooldown is set last and only for this mode, after every reward has been granted.
        instance.setCoolDown(17, mode);
    }

    private static void deadCourt(ManasSkillInstance instance, LivingEntity entity, int mode) {
        // Proceeds only on a server level, because both the entity query and the particle sends
        // use ServerLevel.
        if (!(entity.level() instanceof ServerLevel level)) return;
        int affected = 0;
        // The area is the caster's bounding box grown by 22 blocks, with the same exclusions as
        // the passive aura.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(22.0), e -> e != entity && e.isAlive() && !e.isAlliedTo(entity))) {
            target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), 154.0F);
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 360, 6, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 360, 4, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), 160, 1, false, false, false));
            // A stronger pull than the aura: horizontal length 2.1 toward the caster, plus 0.7
            // upward.
            Vec3 pull = entity.position().subtract(target.position()).normalize().scale(2.1D);
            target.setDeltaMovement(target.getDeltaMovement().add(pull.x, 0.7D, pull.z));
            affected++;
        }
        // If no target was hit, the cast ends here with no particles, healing, rewards or
        // cooldown, so it can be retried at once.
        if (affected <= 0) return;
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(), 220, 6.0D, 3.0D, 6.0D, 0.12D);
        spawnSpirit(level, entity, 120, 5.0D, 0.55F, 0.12F, 1.0F, 0.65F, 45);
        level.sendParticles(TensuraParticleTypes.PURPLE_LIGHTNING_SPARK.get(), entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(), 100, 4.0D, 2.0D, 4.0D, 0.12D);
        // Rewards scale with the number of targets. Healing is 21 each, capped at 210. Wight
        // essence is 7 each, capped at 21, so 1 target gives 7 and 3 or more give 21. Soul seizure
        // progress is 7 each, with no cap.
        entity.heal(Math.min(210.0F, affected * 21.0F));
        OverlordUndeadData.addWightEssence(entity, Math.min(21, affected * 7));
        OverlordUndeadData.addSoulSeizure(entity, affected * 7);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(37, mode);
    }

    /**
     * Sends count single spirit particles at random points in a cube whose side equals radius,
     * centred at 60% of the entity's height. With radius 1.2, particles land up to 0.6 blocks from
     * the centre on each axis. Each particle also carries that centre, the radius, the colour,
     * full alpha, the scale and the life.
     */
    private static void spawnSpirit(ServerLevel level, LivingEntity entity, int count, double radius, float red, float green, float blue, float scale, int life) {
        double cx = entity.getX();
        double cy = entity.getY() + entity.getBbHeight() * 0.6D;
        double cz = entity.getZ();
        for (int i = 0; i < count; i++) {
            double x = cx + (entity.getRandom().nextDouble() - 0.5D) * radius;
            double y = cy + (entity.getRandom().nextDouble() - 0.5D) * radius;
            double z = cz + (entity.getRandom().nextDouble() - 0.5D) * radius;
            // Count 1 with zero offsets and zero speed places each particle exactly at its random
            // point, instead of letting sendParticles scatter it.
            level.sendParticles(new SpiritParticleOptions(cx, cy, cz, radius, red, green, blue, 1.0F, scale, life), x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }
}
