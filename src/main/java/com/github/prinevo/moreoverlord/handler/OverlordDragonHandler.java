/*
 * Grows per-player dragon progress for entities whose race is one of the overlord dragon races,
 * storing it in OverlordDragonData and sending it to the client through syncDragonData. Each
 * server tick on a dragon-race player marks them as a dragon, adds sky and heavenly counters once
 * per second, and every three seconds makes much weaker mobs drop the player as a target. A player
 * who is no longer a dragon loses flagged flight, and loses stored progress unless the config
 * keeps it. Damage taken by a dragon is first counted as endurance and then scaled down, and kills
 * by a dragon add dragon, undead, high-EP and soul counters.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.config.OverlordDragonRaceConfig;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.race.dragon.OverlordDragonRace;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "tensuramoreoverlord")
public final class OverlordDragonHandler {
    /**
     * Set on the dead entity's persistent data so a repeated death event for the same entity adds
     * no progress a second time.
     */
    private static final String KILL_PROGRESS_COUNTED = "TensuraMoreOverlordDragonKillProgressCounted";
    /**
     * cleanupDragonBodyFlight changes flight abilities only when this flag is present on the
     * player.
     */
    private static final String DRAGON_BODY_FLIGHT_GRANTED = "TensuraMoreOverlordDragonBodyFlight";

    private OverlordDragonHandler() {
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The copy runs before the ServerPlayer check, so the data moves to the new entity
        // whatever its type.
        OverlordDragonData.copyTo(event.getOriginal(), event.getEntity());
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Marking the new player keeps wasDragon true, which the race-change cleanup in
        // onLivingTick relies on.
        if (isOverlordDragon(player)) {
            OverlordDragonData.markDragon(player);
        }
        OverlordDragonData.savePlayerProgress(player, true);
        syncDragonData(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncDragonData(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && OverlordDragonData.hasData(player)) {
            OverlordDragonData.savePlayerProgress(player, true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // Progress is server-only; client ticks and non-player entities stop here.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }
        if (!isOverlordDragon(player)) {
            cleanupDragonBodyFlight(player);
            // Data is cleared only if the config disallows keeping it and the player was marked as
            // a dragon earlier, so players who never were dragons are left alone.
            if (!OverlordDragonRaceConfig.get().System.keepDragonProgressAfterRaceChange.get()
                    && OverlordDragonData.hasData(player)
                    && OverlordDragonData.wasDragon(player)) {
                OverlordDragonData.clear(player);
                syncDragonData(player);
            }
            return;
        }

        OverlordDragonData.markDragon(player);
        tickSkyProgress(player);
        tickHeavenlyProgress(player);
        tickMonsterRespect(player);
        // Syncs once per second instead of every tick.
        if (player.tickCount % 20 == 0) {
            syncDragonData(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (!isOverlordDragon(target)) {
            return;
        }

        float amount = event.getAmount();
        // Zero or negative damage is neither counted nor scaled.
        if (amount <= 0.0F) {
            return;
        }

        // Each hit counts at least 1: 0.3 damage rounds to 0 and becomes 1, while 7.6 becomes 8.
        OverlordDragonData.addDamageEndured(target, Math.max(1, Math.round(amount)));
        OverlordDragonRaceConfig.SystemValues cfg = OverlordDragonRaceConfig.get().System;
        DamageSource source = event.getSource();
        // Damage from a living attacker counts as physical, everything else as magic
        double reduction = source.getEntity() instanceof LivingEntity
                ? cfg.scalePhysicalReduction.get()
                : cfg.scaleMagicReduction.get();
        // Lords get a flat 0.12 added on top of the configured reduction.
        if (isDragonLord(target)) {
            reduction += 0.12;
        }
        // The multiplier never drops below 0.05. With 20 damage and reduction 0.3 the result is
        // 14. A lord at 0.9 + 0.12 gets max(0.05, -0.02), so 20 becomes 1.
        event.setAmount((float) (amount * Math.max(0.05, 1.0 - reduction)));
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide()) {
            return;
        }
        if (dead.getPersistentData().getBoolean(KILL_PROGRESS_COUNTED)) {
            return;
        }

        // Damage with no living source falls back to the entity that last hurt the victim.
        LivingEntity attacker = resolveAttacker(event.getSource(), dead);
        if (attacker == null || !isOverlordDragon(attacker)) {
            return;
        }

        // Ensure each death is only counted once
        dead.getPersistentData().putBoolean(KILL_PROGRESS_COUNTED, true);

        // These checks are independent, so one kill can count as a dragon, undead and high-EP kill
        // at once.
        if (isVanillaOrOverlordDragon(dead)) {
            OverlordDragonData.addDragonKill(attacker);
        }
        if (isUndeadLike(dead)) {
            OverlordDragonData.addUndeadKill(attacker);
        }
        if (EnergyHelper.getMaxEP(dead) >= OverlordDragonRaceConfig.get().System.highEpThreshold.get()) {
            OverlordDragonData.addHighEpKill(attacker);
        }

        // One soul per 18,000 max EP, limited to 1 through 300. EP 90,000 gives 5, EP 1,000 gives
        // 0 and is raised to 1, and EP 10,000,000 gives 555 and is cut to 300.
        int soulGain = Math.max(1, (int) Math.min(300.0, EnergyHelper.getMaxEP(dead) / 18_000.0));
        OverlordDragonData.addSoulsDevoured(attacker, soulGain);
        if (attacker.level() instanceof ServerLevel level) {
            // Particles appear at the mid-height of the victim's bounding box.
            level.sendParticles(ParticleTypes.DRAGON_BREATH, dead.getX(), dead.getY() + dead.getBbHeight() * 0.5, dead.getZ(), 20, 0.7, 0.6, 0.7, 0.05);
        }
        if (attacker instanceof ServerPlayer player) {
            syncDragonData(player);
        }
    }

    /**
     * An entity with no race instance is not a dragon.
     */
    public static boolean isOverlordDragon(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(instance -> OverlordDragonRace.isDragon(instance.getRace()))
                .orElse(false);
    }

    public static boolean isDragonLord(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(instance -> OverlordDragonRace.isLord(instance.getRace()))
                .orElse(false);
    }

    public static boolean isAncientOrLord(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(instance -> OverlordDragonRace.isAncientOrLord(instance.getRace()))
                .orElse(false);
    }

    /**
     * Compares by identity with the registered race object.
     */
    public static boolean isHeavenlyDragonLord(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace()
                .map(instance -> instance.getRace() == OverlordDragonRaces.HEAVENLY_DRAGON_LORD.get())
                .orElse(false);
    }

    public static void syncDragonData(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, OverlordDragonDataSyncPayload.from(player));
    }

    private static void tickSkyProgress(ServerPlayer player) {
        if (player.tickCount % 20 != 0) {
            return;
        }
        // The height is measured as 48 blocks above the level's sea level, and the player must be
        // airborne. The method runs once per 20 ticks and adds 20, so the counter stays in ticks.
        if (player.getY() >= player.level().getSeaLevel() + 48 && !player.onGround()) {
            OverlordDragonData.addSkyTicks(player, 20);
        }
    }

    private static void tickHeavenlyProgress(ServerPlayer player) {
        if (player.tickCount % 20 != 0) {
            return;
        }
        // Unlike sky progress, this uses an absolute configured Y.
        int y = OverlordDragonRaceConfig.get().System.heavenlySkyY.get();
        if (player.getY() >= y && !player.onGround()) {
            OverlordDragonData.addHeavenlyAscent(player, 20);
        }
    }

    private static void cleanupDragonBodyFlight(ServerPlayer player) {
        if (!player.getPersistentData().getBoolean(DRAGON_BODY_FLIGHT_GRANTED)) {
            return;
        }
        // Creative and spectator players keep their flight, but the flag is removed for every
        // player.
        if (!player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            // Restores 0.05, the vanilla default flying speed.
            player.getAbilities().setFlyingSpeed(0.05F);
            player.onUpdateAbilities();
        }
        player.getPersistentData().remove(DRAGON_BODY_FLIGHT_GRANTED);
    }
    // Nearby mobs far weaker than the dragon stop targeting it
    private static void tickMonsterRespect(ServerPlayer player) {
        // Runs every 60 ticks.
        if (player.tickCount % 60 != 0) {
            return;
        }
        double ownEp = EnergyHelper.getMaxEP(player);
        // inflate grows the box by this amount on each axis, so the area is a cube, not a sphere.
        double range = isDragonLord(player) ? 80.0 : 36.0;
        // Only living mobs already targeting this player and with under a quarter of its max EP
        // are affected. A player with 400,000 EP calms mobs below 100,000.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(range),
                candidate -> candidate.isAlive() && candidate.getTarget() == player && EnergyHelper.getMaxEP(candidate) < ownEp * 0.25)) {
            mob.setTarget(null);
            // Also clears the mob's last-attacker record along with its target.
            mob.setLastHurtByMob(null);
        }
    }

    private static LivingEntity resolveAttacker(DamageSource source, LivingEntity dead) {
        if (source.getEntity() instanceof LivingEntity living) {
            return living;
        }
        return dead.getLastHurtByMob();
    }

    private static boolean isVanillaOrOverlordDragon(LivingEntity entity) {
        if (isOverlordDragon(entity)) {
            return true;
        }
        // Matches substrings of the registry path and ignores the namespace, so "ender_dragon"
        // counts.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
        return path.contains("dragon") || path.contains("wyvern") || path.contains("drake");
    }

    private static boolean isUndeadLike(LivingEntity entity) {
        // Substring matching, so paths such as "zombie_villager" or "wither_skeleton" count too.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
        return path.contains("zombie")
                || path.contains("skeleton")
                || path.contains("wight")
                || path.contains("lich")
                || path.contains("undead")
                || path.contains("phantom")
                || path.contains("vampire");
    }
}
