/*
 * Enforces player domains on the server. Each tick, every living entity's world-law data is
 * ticked. Every tenth tick of a domain owner, the barrier runs: it erases projectiles the owner
 * did not fire, debuffs non-allied entities inside the radius, pushes non-allied players back out
 * of a 9-block ring beyond it, and sends particles. A player's position is stored on every tick
 * they stand outside all foreign domains. That stored position lets the barrier tell that a player
 * has just crossed the border, and teleport them back onto it. Cloning carries the data from the
 * old player entity to the new one.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.config.OverlordWildMagicConfig;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "tensuramoreoverlord")
public final class OverlordDragonWorldLawHandler {
    private OverlordDragonWorldLawHandler() {}

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Without this copy, the domain and lock state held by the old player entity would not
        // carry over to the replacement entity created on respawn.
        OverlordDragonWorldLawData.copyTo(event.getOriginal(), event.getEntity());
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // All world-law data is handled on the server only, and non-living entities never reach
        // it.
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide) return;
        OverlordDragonWorldLawData.tick(living);
        if (!(living instanceof ServerPlayer player)) return;
        // Because the barrier only runs on multiples of 10, its inner checks on owner.tickCount
        // fire at common multiples. With a refresh of 15, effects land every 30 ticks; with 20,
        // every 20 ticks.
        if (player.tickCount % 10 == 0) tickWorldIsolatingBarrier(player);
        // Runs after the barrier and stores the position only while the player stands outside
        // every foreign domain, so applyInsideDomain spots a crossing made at any tick since its
        // last run.
        if (!insideForeignDomain(player)) OverlordDragonWorldLawData.rememberLastPosition(player);
    }

    /**
     * Returns true as soon as the player is within the spherical radius of another, non-allied
     * player's domain in the same dimension.
     */
    private static boolean insideForeignDomain(ServerPlayer player) {
        // Dragon lords are never held by a domain, so their position is always stored.
        if (OverlordDragonHandler.isDragonLord(player)) return false;
        for (ServerPlayer owner : player.serverLevel().players()) {
            if (owner == player || !OverlordDragonWorldLawData.hasDomain(owner) || player.isAlliedTo(owner)) continue;
            // Dimensions are compared as resource-location strings, matching how the domain
            // dimension is stored.
            if (!player.level().dimension().location().toString().equals(OverlordDragonWorldLawData.getDomainDimension(owner))) continue;
            if (player.position().distanceTo(OverlordDragonWorldLawData.getDomainCenter(owner)) <= OverlordDragonWorldLawData.getDomainRadius(owner)) return true;
        }
        return false;
    }

    private static void tickWorldIsolatingBarrier(ServerPlayer owner) {
        // Owners with no domain, or standing in a different dimension from their domain, produce
        // no barrier at all.
        if (!OverlordDragonWorldLawData.hasDomain(owner) || !(owner.level() instanceof ServerLevel level)) return;
        if (!level.dimension().location().toString().equals(OverlordDragonWorldLawData.getDomainDimension(owner))) return;
        Vec3 center = OverlordDragonWorldLawData.getDomainCenter(owner);
        double radius = OverlordDragonWorldLawData.getDomainRadius(owner);
        // A radius of zero or less turns off the whole barrier, including the projectile sweep and
        // the particles.
        if (radius <= 0.0D) return;

        // Foreign projectiles near the domain are erased
        AABB scanBox = new AABB(center, center).inflate(radius + 10.0D);
        // The box is a cube of half-side radius + 10, so projectiles in its corners are erased
        // even beyond that distance. Projectiles from the owner's allies are erased too.
        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, scanBox,
            candidate -> candidate.isAlive() && candidate.getOwner() != owner)) {
            projectile.discard();
        }

        // Clamped to at least 1 so the modulo in applyInsideDomain never divides by zero.
        int refresh = Math.max(1, OverlordWildMagicConfig.get().WorldLaw.domainEffectRefreshTicks.get());
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, scanBox, LivingEntity::isAlive)) {
            if (target == owner || target.isAlliedTo(owner) || OverlordDragonHandler.isDragonLord(target)) continue;
            double distance = target.position().distanceTo(center);
            // Targets up to 9 blocks past the border are kept for repelling. Anything farther,
            // though still inside the scan box, is ignored.
            if (distance > radius + 9.0D) continue;
            if (distance <= radius) {
                applyInsideDomain(owner, target, center, radius, refresh);
            } else if (target instanceof Player && !target.isAlliedTo(owner)) {
                repelFromDomain(target, center);
            }
        }

        if (owner.tickCount % 20 == 0) {
            // The particle spread grows with the radius: a radius of 20 gives a horizontal spread
            // of 7.6.
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 80, radius * 0.38D, 2.5D, radius * 0.38D, 0.03D);
            level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 0.5D, center.z, 34, radius * 0.30D, 1.8D, radius * 0.30D, 0.01D);
        }
    }

    /**
     * Each refresh, effects are applied with a duration of refresh + 30, so they overlap until the
     * next application. With a refresh of 20 they last 50 ticks. They are hidden from particles
     * and icons.
     */
    private static void applyInsideDomain(ServerPlayer owner, LivingEntity target, Vec3 center, double radius, int refresh) {
        if (owner.tickCount % refresh == 0) {
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE), refresh + 30, 8, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE), refresh + 30, 8, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE), refresh + 30, 5, false, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE), refresh + 30, 6, false, false, false));
            target.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.WARPING));
            // Mobs hunting the owner drop their target.
            if (target instanceof Mob mob && mob.getTarget() == owner) mob.setTarget(null);
        }

        // Players who crossed the border since the last tick are pushed back onto it
        if (target instanceof Player player && !target.isAlliedTo(owner)) {
            // The stored position is only updated while the player is outside foreign domains, so
            // a stored position outside the radius means the player has just crossed in.
            Vec3 last = OverlordDragonWorldLawData.getLastPosition(player);
            String lastDimension = OverlordDragonWorldLawData.getLastDimension(player);
            boolean sameDimension = lastDimension.equals(player.level().dimension().location().toString());
            // If the stored dimension differs, for example after arriving by portal, the player is
            // not pushed out.
            boolean enteredFromOutside = sameDimension && last.distanceTo(center) > radius;
            if (enteredFromOutside) {
                Vec3 away = target.position().subtract(center);
                // A player exactly at the center has no direction, so +X is used.
                if (away.lengthSqr() < 0.0001D) away = new Vec3(1, 0, 0);
                // The player is placed 1.5 blocks past the border along the ray from the center.
                // Center (0,64,0), radius 10 and player at (3,64,4) give the direction (0.6,0,0.8)
                // and the border point (6.9,64,9.2).
                Vec3 border = center.add(away.normalize().scale(radius + 1.5D));
                target.teleportTo(border.x, border.y, border.z);
            }
        }
    }

    /**
     * Adds a horizontal push scaled by the configured strength plus a fixed upward lift of 0.12.
     * Setting hurtMarked makes the server send the new velocity to the client.
     */
    private static void repelFromDomain(LivingEntity target, Vec3 center) {
        Vec3 away = target.position().subtract(center);
        if (away.lengthSqr() < 0.0001D) away = new Vec3(1, 0, 0);
        Vec3 velocity = away.normalize().scale(OverlordWildMagicConfig.get().WorldLaw.domainEntryRepelStrength.get());
        target.setDeltaMovement(target.getDeltaMovement().add(velocity.x, 0.12D, velocity.z));
        target.hurtMarked = true;
    }
}
