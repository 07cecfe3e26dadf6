/*
 * An intrinsic skill for entities that pass OverlordUndeadHandler.isDeathCavalier, used both as a
 * toggle and by pressing. Toggling on adds three attribute modifiers under fixed ids, and toggling
 * off removes them by the same ids. A press on the server, while that mode is off cooldown, runs
 * either a dash (mode 0 or any non-1 value) or a forward cone strike (mode 1). The dash hits
 * everything along its path once and teleports the caster. The cone strike scales with attack
 * damage and speed and falls back to a shorter dash when it hits nothing. Both dashes use
 * findDestination for the stopping point and teleport to move the caster.
 */
package com.github.prinevo.moreoverlord.ability.skill.intrinsic;

import com.github.prinevo.moreoverlord.handler.OverlordUndeadHandler;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class DeathCavalierChargeSkill extends OverlordIntrinsicSkillBase {
    /**
     * Fixed ids let onToggleOff find and remove exactly the modifiers onToggleOn added.
     */
    private static final ResourceLocation SPEED = id("death_cavalier_speed");
    private static final ResourceLocation STEP = id("death_cavalier_step");
    private static final ResourceLocation DAMAGE = id("death_cavalier_damage");

    @Override public int getModes(ManasSkillInstance instance) { return 2; }
    /**
     * Mode 1 is the impact, and every other value is the gallop, matching onPressed.
     */
    @Override public String getModeId(ManasSkillInstance instance, int mode) { return mode == 1 ? "death_cavalier_charge.pale_impact" : "death_cavalier_charge.void_gallop"; }
    public @NotNull ResourceLocation getSkillIcon() { return ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "textures/skill/intrinsic/e.png"); }
    /**
     * A toggle is only offered while the check passes, and onToggleOn repeats the check.
     */
    @Override public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) { return OverlordUndeadHandler.isDeathCavalier(living); }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!OverlordUndeadHandler.isDeathCavalier(entity)) { return; }
        // ADD_MULTIPLIED_TOTAL multiplies the final value by 1 + amount, so speed becomes 4.15
        // times and damage 2.54 times; step height gains a flat 7.7 blocks.
        add(entity.getAttribute(Attributes.MOVEMENT_SPEED), SPEED, 3.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        add(entity.getAttribute(Attributes.STEP_HEIGHT), STEP, 7.7, AttributeModifier.Operation.ADD_VALUE);
        add(entity.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE, 1.54, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Removal is unconditional, so the modifiers are cleared even if the caster no longer passes
     * the check.
     */
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) { remove(entity.getAttribute(Attributes.MOVEMENT_SPEED), SPEED); remove(entity.getAttribute(Attributes.STEP_HEIGHT), STEP); remove(entity.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE); }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int pressType, int mode) {
        // The cooldown is checked per mode index, so each mode cools independently.
        if (entity.level().isClientSide() || !OverlordUndeadHandler.isDeathCavalier(entity) || instance.onCoolDown(mode)) { return; }
        if (mode == 1) { paleImpact(instance, entity, mode); } else { voidGallop(instance, entity, mode); }
    }

    private static void voidGallop(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) { return; }
        Vec3 look = entity.getLookAngle().normalize();
        Vec3 start = entity.position();
        Vec3 destination = findDestination(entity, look, 42.0);
        double distance = destination.distanceTo(start);
        Set<LivingEntity> struck = new HashSet<>();
        // The sweep takes max(1, floor(distance / 0.6)) steps along the look line: a 42-block dash
        // gives 70 steps, and a fully blocked dash still sweeps one step ahead.
        for (int i = 1; i <= Math.max(1, (int) (distance / 0.6)); i++) {
            Vec3 pos = start.add(look.scale(i * 0.6)).add(0.0, entity.getBbHeight() * 0.5, 0.0);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, pos.x, pos.y, pos.z, 6, 0.25, 0.25, 0.25, 0.02);
            level.sendParticles(TensuraParticleTypes.BLACK_LIGHTNING_SPARK.get(), pos.x, pos.y, pos.z, 3, 0.18, 0.18, 0.18, 0.04);
            // Each box is inflated by 2.6 but steps are only 0.6 apart, so one target falls in
            // several consecutive boxes; it is struck only at the first of them.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().move(look.scale(i * 0.6)).inflate(2.6), other -> other != entity && other.isAlive() && !other.isAlliedTo(entity))) {
                // Set.add returns false for a target already struck at an earlier step.
                if (!struck.add(target)) { continue; }
                // Each target takes a flat 168 damage, then a 100-tick movement effect and a push
                // along the look direction with a lift of 1.4; hasImpulse marks the velocity
                // change.
                target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), 168.0F);
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE), 100, 2, false, false, false));
                target.setDeltaMovement(target.getDeltaMovement().add(look.x * 4.9, 1.4, look.z * 4.9));
                target.hasImpulse = true;
            }
        }
        // The teleport comes after the sweep because each box is built from the caster's current
        // hitbox, so moving first would shift the whole path.
        teleport(entity, destination.x, destination.y, destination.z);
        // The vertical speed is at least 0.2, so the caster still gets a small lift when looking
        // down.
        entity.setDeltaMovement(look.x * 2.8, Math.max(0.2, look.y * 0.5), look.z * 2.8);
        entity.hasImpulse = true;
        level.sendParticles(TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(), destination.x, destination.y + entity.getBbHeight() * 0.5, destination.z, 80, 1.5, 1.0, 1.5, 0.14);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(14, mode);
    }

    private static void paleImpact(ManasSkillInstance instance, LivingEntity entity, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) { return; }
        Vec3 look = entity.getLookAngle().normalize();
        int hit = 0;
        // Speed is at least 1.0, so a standing caster with attack 10 deals 84 + 98 + 98 = 280.
        double speed = Math.max(1.0, entity.getDeltaMovement().horizontalDistance());
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(22.0), other -> other != entity && other.isAlive() && !other.isAlliedTo(entity))) {
            Vec3 diff = target.position().subtract(entity.position()).normalize();
            // A dot product of at least 0.05 keeps targets within about 87 degrees of the look
            // direction; a target at the caster's exact position normalizes to zero and is
            // skipped.
            if (diff.dot(look) < 0.05) { continue; }
            float damage = (float) (84.0 + entity.getAttributeValue(Attributes.ATTACK_DAMAGE) * 9.8 + speed * 98.0);
            target.hurt(TensuraDamageTypes.getEntityDamageSource(entity.level(), TensuraDamageTypes.MAGIC_GENERIC, entity), damage);
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY), 180, 3, false, false, false));
            target.setDeltaMovement(target.getDeltaMovement().add(look.x * 7.0, 2.45, look.z * 7.0));
            target.hasImpulse = true;
            hit++;
        }
        // With no hits, the cast becomes a 14-block dash with a 10 cooldown instead of 25, still
        // gaining mastery but with no particles.
        if (hit <= 0) {
            Vec3 destination = findDestination(entity, look, 14.0);
            teleport(entity, destination.x, destination.y, destination.z);
            entity.setDeltaMovement(look.x * 2.2, 0.2, look.z * 2.2);
            entity.hasImpulse = true;
            instance.addMasteryPoint(entity);
            instance.setCoolDown(10, mode);
            return;
        }
        level.sendParticles(ParticleTypes.EXPLOSION, entity.getX(), entity.getY() + 0.5, entity.getZ(), 8, 2.0, 0.5, 2.0, 0.0);
        level.sendParticles(TensuraParticleTypes.DARK_PURPLE_LIGHTNING_SPARK.get(), entity.getX(), entity.getY() + 0.75, entity.getZ(), 110, 4.0, 1.2, 4.0, 0.18);
        instance.addMasteryPoint(entity);
        instance.setCoolDown(25, mode);
    }

    // Steps along the look direction and returns the farthest point reachable without collision
    private static Vec3 findDestination(LivingEntity entity, Vec3 look, double maxDistance) {
        // Candidates are checked at whole steps from 2 up to maxDistance. The first blocked one
        // ends the search, so the result never passes a wall, and if the point 2 blocks ahead is
        // blocked the start is returned.
        Vec3 start = entity.position();
        Vec3 best = start;
        for (double distance = 2.0; distance <= maxDistance; distance += 1.0) {
            Vec3 candidate = start.add(look.scale(distance));
            // The position does not change during the loop, so this move is simply the look
            // direction times distance.
            Vec3 move = candidate.subtract(entity.position());
            if (!entity.level().noCollision(entity, entity.getBoundingBox().move(move))) { break; }
            best = candidate;
        }
        return best;
    }

    private static void teleport(LivingEntity entity, double x, double y, double z) {
        // Players are moved through their connection, keeping their current rotation, so their
        // client receives the new position; other entities use teleportTo.
        if (entity instanceof ServerPlayer player) { player.connection.teleport(x, y, z, player.getYRot(), player.getXRot()); }
        else { entity.teleportTo(x, y, z); }
    }
}
