/*
 * Runs on the server to track progress for a fixed set of undead races and to apply their race
 * rules. Every living tick checks whether the entity's race is one of those races. If it is, the
 * entity is marked undead and its void, sunlight, monster-friendship and flight rules run; if it
 * is not, any leftover undead mark and data are cleared. Incoming damage to an undead is cancelled
 * when it comes from monsters or undead, scaled when it is dark, holy or light, and otherwise
 * added to the endured-damage counters. Kills by an undead raise counters chosen by substrings of
 * the victim's registry path, and can drop items and spawn particles. syncUndeadData sends the
 * progress values to the player on login, on clone, every 20 ticks and after kills.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.config.OverlordRaceConfig;
import com.github.prinevo.moreoverlord.net.msg.OverlordUndeadDataSyncPayload;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.github.prinevo.moreoverlord.registry.skills.Allskills;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "tensuramoreoverlord")
public final class OverlordUndeadHandler {
    /**
     * Boolean key in the dead entity's persistent data. onLivingDeath sets it before raising any
     * counter.
     */
    private static final String KILL_PROGRESS_COUNTED = "TensuraMoreOverlordKillProgressCounted";
    /**
     * Player persistent-data flag recording that tickWightFlight turned on mayfly. Flight is taken
     * away only while this flag is set, so flight from any other source is left alone.
     */
    private static final String WIGHT_FLIGHT_GRANTED = "TensuraMoreOverlordWightFlightGranted";

    private OverlordUndeadHandler() {
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        OverlordUndeadData.copyTo(event.getOriginal(), event.getEntity());
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isOverlordUndead(player)) {
                OverlordUndeadData.markUndead(player);
            }
            syncUndeadData(player);
            OverlordUndeadData.savePlayerProgress(player, true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            syncUndeadData(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Saves only for players that hold data, so players who never had undead data are skipped.
        if (event.getEntity() instanceof ServerPlayer player && OverlordUndeadData.hasData(player)) {
            OverlordUndeadData.savePlayerProgress(player, true);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Post event) {
        // Client-side entities are ignored, because all progress is counted and stored on the
        // server.
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide()) {
            return;
        }

        if (!isOverlordUndead(entity)) {
            // Flight is checked on this branch too, so a player who stops being undead loses
            // flight that this handler granted.
            tickWightFlight(entity);
            // Clearing needs both the data and the undead mark, so an entity that was never undead
            // is left untouched.
            if (OverlordUndeadData.hasData(entity) && OverlordUndeadData.wasUndead(entity)) {
                OverlordUndeadData.clear(entity);
                if (entity instanceof ServerPlayer player) {
                    syncUndeadData(player);
                }
            }
            return;
        }

        OverlordUndeadData.markUndead(entity);
        tickVoid(entity);
        tickSunlight(entity);
        tickMonsterFriendship(entity);
        tickWightFlight(entity);

        // Syncing follows the entity's own tickCount, so each player gets at most one payload per
        // 20 ticks from this path.
        if (entity instanceof ServerPlayer player && entity.tickCount % 20 == 0) {
            syncUndeadData(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (!isOverlordUndead(target)) {
            return;
        }

        // Damage from a friendly monster or undead is set to zero and its aggro on this target is
        // dropped. The early return also keeps that hit out of the endured-damage counters.
        if (event.getSource().getEntity() instanceof LivingEntity attacker && isFriendlyUndeadOrMonster(attacker)) {
            event.setAmount(0.0F);
            if (attacker instanceof Mob mob && mob.getTarget() == target) {
                mob.setTarget(null);
            }
            return;
        }

        float amount = event.getAmount();
        // Zero or negative damage is not scaled and not counted.
        if (amount <= 0.0F) {
            return;
        }

        // The checks run in order dark, holy, light, and each one returns. A source that is both
        // dark and holy gets only the dark multiplier, and none of these three types count as
        // endured damage.
        if (TensuraDamageHelper.isDarkDamage(event.getSource())) {
            event.setAmount((float) (amount * OverlordRaceConfig.get().System.darkDamageMultiplier.get()));
            return;
        }

        if (TensuraDamageHelper.isHoly(event.getSource())) {
            event.setAmount((float) (amount * getHolyMultiplier(target)));
            return;
        }

        if (TensuraDamageHelper.isLightDamage(event.getSource())) {
            event.setAmount((float) (amount * getLightMultiplier(target)));
            return;
        }

        // Rounds the damage and counts at least 1 point. For example, 0.3 rounds to 0 and is
        // counted as 1, while 2.6 is counted as 3.
        int endured = Math.max(1, Math.round(amount));
        OverlordUndeadData.addDamageEndured(target, endured);
        if (hasArmor(target)) {
            OverlordUndeadData.addArmoredDamageEndured(target, endured);
        }

        // This sync is throttled by tickCount like the tick sync, so hits on other ticks wait for
        // the next periodic sync.
        if (target instanceof ServerPlayer player && target.tickCount % 20 == 0) {
            syncUndeadData(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Needs a living attacker that is not the victim itself and whose race is undead.
        // Environmental and self-inflicted deaths count for nothing.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || dead == attacker || !isOverlordUndead(attacker)) {
            return;
        }

        // Each death only counts toward progress once
        if (dead.getPersistentData().getBoolean(KILL_PROGRESS_COUNTED)) {
            return;
        }
        dead.getPersistentData().putBoolean(KILL_PROGRESS_COUNTED, true);

        // The categories below are not exclusive, because each one tests substrings of the same
        // lowercased path. For example, "zombie_horse" counts as zombie-like and also as prey-like
        // through "horse", and "wither_skeleton" counts as skeleton-like.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType()).getPath().toLowerCase();
        if (isMomentumKill(attacker)) {
            OverlordUndeadData.addMomentumKill(attacker);
        }
        if (isZombieLike(path)) {
            OverlordUndeadData.addZombieKill(attacker);
        }
        if (isSkeletonLike(path)) {
            OverlordUndeadData.addSkeletonKill(attacker);
        }
        if (isKnightLike(path)) {
            OverlordUndeadData.addKnightKill(attacker);
        }
        if (isDaemonLike(path)) {
            OverlordUndeadData.addDaemonKill(attacker);
        }
        if (isPhantomLike(path)) {
            OverlordUndeadData.addPhantomKill(attacker);
        }
        if (isSpiritLike(path)) {
            OverlordUndeadData.addSpiritKill(attacker);
        }
        if (isPreyLike(dead, path)) {
            OverlordUndeadData.addPreyKill(attacker);
        }
        if (isOtherworlderLike(dead, path)) {
            OverlordUndeadData.addOtherworlderKill(attacker);
        }
        // Only a player attacker whose food level is 6 or less earns a ravenous feast.
        if (attacker instanceof Player player && player.getFoodData().getFoodLevel() <= 6) {
            OverlordUndeadData.addRavenousFeasts(attacker, 1);
        }

        // A victim whose max EP meets the configured threshold gives one high-EP kill and one
        // necromantic authority point, and always drops a condensed death soul.
        double targetEp = EnergyHelper.getMaxEP(dead);
        if (targetEp >= OverlordRaceConfig.get().System.highEpDropThreshold.get()) {
            OverlordUndeadData.addHighEpKill(attacker);
            OverlordUndeadData.addNecromanticAuthority(attacker, 1);
            dropCondensedDeathSoul(dead);
        }
        // Uses exact path matches, not substrings, and the drop is still subject to the chance
        // roll in dropAncientBoneRelic.
        if (isTrueSkeletonDropMob(path)) {
            dropAncientBoneRelic(dead);
        }

        if (attacker instanceof ServerPlayer player) {
            syncUndeadData(player);
        }
        // Sends three particle bursts centred on the victim. Their spread and height scale with
        // its bounding box, so larger mobs get wider clouds.
        if (attacker.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SOUL, dead.getX(), dead.getY() + dead.getBbHeight() * 0.5, dead.getZ(), 18, dead.getBbWidth() * 0.5, dead.getBbHeight() * 0.35, dead.getBbWidth() * 0.5, 0.035);
            level.sendParticles(TensuraParticleTypes.SOUL.get(), dead.getX(), dead.getY() + dead.getBbHeight() * 0.55, dead.getZ(), 18, dead.getBbWidth() * 0.45, dead.getBbHeight() * 0.30, dead.getBbWidth() * 0.45, 0.04);
            level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(), dead.getX(), dead.getY() + dead.getBbHeight() * 0.35, dead.getZ(), 12, dead.getBbWidth() * 0.35, dead.getBbHeight() * 0.20, dead.getBbWidth() * 0.35, 0.025);
        }
    }

    /**
     * Returns false when the entity has no race instance. Otherwise it compares the race by
     * identity against the 19 registered undead races listed below.
     */
    public static boolean isOverlordUndead(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace().map(instance -> {
            ManasRace race = instance.getRace();
            return race == OverlordRaces.UNDEAD.get()
                || race == OverlordRaces.ZOMBIE.get()
                || race == OverlordRaces.DEATH_WARRIOR.get()
                || race == OverlordRaces.DOOM_WARRIOR.get()
                || race == OverlordRaces.DEATH_KNIGHT.get()
                || race == OverlordRaces.DOOM_KNIGHT.get()
                || race == OverlordRaces.SKELETON.get()
                || race == OverlordRaces.SKELETON_WARRIOR.get()
                || race == OverlordRaces.HEAVY_SKELETON_WARRIOR.get()
                || race == OverlordRaces.DEATH_CAVALIER.get()
                || race == OverlordRaces.SKELETON_MAGE.get()
                || race == OverlordRaces.ELDER_LICH.get()
                || race == OverlordRaces.OVERLORD.get()
                || race == OverlordRaces.GHOUL.get()
                || race == OverlordRaces.CORPSE_EATER.get()
                || race == OverlordRaces.GHOUL_KING.get()
                || race == OverlordRaces.WIGHT.get()
                || race == OverlordRaces.HIGH_WIGHT.get()
                || race == OverlordRaces.WIGHT_LORD.get();
        }).orElse(false);
    }

    public static boolean isDoomWarrior(LivingEntity entity) {
        return isRace(entity, OverlordRaces.DOOM_WARRIOR.get());
    }

    public static boolean isDoomKnight(LivingEntity entity) {
        return isRace(entity, OverlordRaces.DOOM_KNIGHT.get());
    }

    public static boolean isDeathCavalier(LivingEntity entity) {
        return isRace(entity, OverlordRaces.DEATH_CAVALIER.get());
    }

    public static boolean isOverlord(LivingEntity entity) {
        return isRace(entity, OverlordRaces.OVERLORD.get());
    }

    public static boolean isGhoulKing(LivingEntity entity) {
        return isRace(entity, OverlordRaces.GHOUL_KING.get());
    }

    public static boolean isWightLord(LivingEntity entity) {
        return isRace(entity, OverlordRaces.WIGHT_LORD.get());
    }

    /**
     * True for any of the three wight-stage races. The race is looked up once per comparison.
     */
    public static boolean isWightBranch(LivingEntity entity) {
        return isRace(entity, OverlordRaces.WIGHT.get())
            || isRace(entity, OverlordRaces.HIGH_WIGHT.get())
            || isRace(entity, OverlordRaces.WIGHT_LORD.get());
    }

    /**
     * Returns true only if the entity's current race is exactly the given registry entry. With no
     * race it returns false.
     */
    private static boolean isRace(LivingEntity entity, ManasRace wanted) {
        return RaceAPI.getRaceFrom(entity).getRace().map(instance -> instance.getRace() == wanted).orElse(false);
    }

    /**
     * The five entry-stage races. These races take sunlight damage and get the smaller holy and
     * light bonuses.
     */
    public static boolean isLowUndead(LivingEntity entity) {
        return RaceAPI.getRaceFrom(entity).getRace().map(instance -> {
            ManasRace race = instance.getRace();
            return race == OverlordRaces.UNDEAD.get()
                || race == OverlordRaces.ZOMBIE.get()
                || race == OverlordRaces.SKELETON.get()
                || race == OverlordRaces.GHOUL.get()
                || race == OverlordRaces.WIGHT.get();
        }).orElse(false);
    }

    /**
     * Requires both the overlord race and the skill being toggled on.
     */
    public static boolean canDualCast(LivingEntity entity) {
        return isOverlord(entity) && SkillUtils.isSkillToggled(entity, Allskills.TWIN_ARCANA.get());
    }

    private static void tickVoid(LivingEntity entity) {
        // Counts ticks spent more than 8 blocks below the world's minimum build height. For
        // example, with a minimum of -64, only Y below -72 counts.
        if (entity.getY() < entity.level().getMinBuildHeight() - 8) {
            OverlordUndeadData.addVoidTicks(entity, 1);
        }
    }

    /**
     * Runs every interval ticks, and an interval of 0 or less turns it off. It needs open sky,
     * daytime and no water, rain or bubble column. Damage is the base value times
     * getSunlightMultiplier, so only low undead burn. With interval 20 and base 2.0, a skeleton is
     * set alight for 2 seconds and takes 2.0 fire damage once a second in daylight.
     */
    private static void tickSunlight(LivingEntity entity) {
        OverlordRaceConfig.SystemValues system = OverlordRaceConfig.get().System;
        int interval = system.sunlightInterval.get();
        if (interval <= 0 || entity.tickCount % interval != 0) {
            return;
        }
        if (!entity.level().canSeeSky(entity.blockPosition()) || !entity.level().isDay() || entity.isInWaterRainOrBubble()) {
            return;
        }
        double damage = system.sunlightBaseDamage.get() * getSunlightMultiplier(entity);
        if (damage <= 0.0D) {
            return;
        }
        entity.igniteForSeconds(2.0F);
        entity.hurt(entity.damageSources().onFire(), (float) damage);
    }

    /**
     * Every 40 ticks, finds living mobs within 48 blocks that target this entity and count as
     * friendly. It clears their target and their last attacker, so they also forget being hurt by
     * it.
     */
    private static void tickMonsterFriendship(LivingEntity entity) {
        if (entity.tickCount % 40 != 0) {
            return;
        }
        for (Mob mob : entity.level().getEntitiesOfClass(Mob.class, entity.getBoundingBox().inflate(48.0D),
            candidate -> candidate.isAlive() && candidate.getTarget() == entity && isFriendlyUndeadOrMonster(candidate))) {
            mob.setTarget(null);
            mob.setLastHurtByMob(null);
        }
    }

    /**
     * Wight-branch players get mayfly, and the granted flag is written every tick. Other players
     * lose mayfly and active flight only if the flag is set and they are not in creative or
     * spectator mode. The flag is then removed so this happens once. onUpdateAbilities sends the
     * changed abilities to the client.
     */
    private static void tickWightFlight(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        boolean shouldFly = isWightBranch(player);
        boolean granted = player.getPersistentData().getBoolean(WIGHT_FLIGHT_GRANTED);
        if (shouldFly) {
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                player.onUpdateAbilities();
            }
            player.getPersistentData().putBoolean(WIGHT_FLIGHT_GRANTED, true);
            return;
        }

        if (granted && !player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
            player.getPersistentData().remove(WIGHT_FLIGHT_GRANTED);
        }
    }

    /**
     * Only low undead take sunlight damage. For all other undead the multiplier is 0, so
     * tickSunlight returns before igniting.
     */
    private static double getSunlightMultiplier(LivingEntity entity) {
        return isLowUndead(entity) ? 1.0D : 0.0D;
    }

    /**
     * Adds a race bonus to the configured holy multiplier. With a config of 1.5, a skeleton gets
     * 1.65 and an overlord 1.85, so 10 holy damage becomes 16.5 or 18.5.
     */
    private static double getHolyMultiplier(LivingEntity entity) {
        return OverlordRaceConfig.get().System.holyDamageMultiplier.get() + (isLowUndead(entity) ? 0.15D : 0.35D);
    }

    /**
     * Works like the holy multiplier with smaller bonuses. With a config of 1.2, low undead get
     * 1.3 and the others 1.45.
     */
    private static double getLightMultiplier(LivingEntity entity) {
        return OverlordRaceConfig.get().System.lightDamageMultiplier.get() + (isLowUndead(entity) ? 0.10D : 0.25D);
    }

    /**
     * Sends the hasData flag and 22 progress values in one payload. The arguments are positional,
     * so their order must match the payload constructor's parameters.
     */
    public static void syncUndeadData(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, new OverlordUndeadDataSyncPayload(
            OverlordUndeadData.hasData(player),
            OverlordUndeadData.getGraveFlesh(player),
            OverlordUndeadData.getBoneRelics(player),
            OverlordUndeadData.getRavenousFeasts(player),
            OverlordUndeadData.getWightEssence(player),
            OverlordUndeadData.getDamageEndured(player),
            OverlordUndeadData.getArmoredDamageEndured(player),
            OverlordUndeadData.getMomentumKills(player),
            OverlordUndeadData.getVoidTicks(player),
            OverlordUndeadData.getNecromanticAuthority(player),
            OverlordUndeadData.getCondensedSouls(player),
            OverlordUndeadData.getZombieKills(player),
            OverlordUndeadData.getSkeletonKills(player),
            OverlordUndeadData.getPhantomKills(player),
            OverlordUndeadData.getKnightKills(player),
            OverlordUndeadData.getDaemonKills(player),
            OverlordUndeadData.getSpiritKills(player),
            OverlordUndeadData.getPreyKills(player),
            OverlordUndeadData.getHighEpKills(player),
            OverlordUndeadData.getOtherworlderKills(player),
            OverlordUndeadData.getVanguardMarks(player),
            OverlordUndeadData.getFortressGuards(player),
            OverlordUndeadData.getSoulSeizures(player)
        ));
    }

    /**
     * True as soon as any armor slot holds a non-empty stack.
     */
    private static boolean hasArmor(LivingEntity entity) {
        for (ItemStack stack : entity.getArmorSlots()) {
            if (!stack.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isMomentumKill(LivingEntity attacker) {
        // A kill counts as momentum when the attacker is riding, sprinting, or moving fast
        // sideways. The squared horizontal speed must be at least 0.16, which is 0.4 blocks per
        // tick.
        return attacker.isPassenger() || attacker.isSprinting() || attacker.getDeltaMovement().horizontalDistanceSqr() >= 0.16D;
    }

    /**
     * Used both to cancel damage and to drop aggro. Any mob in the MONSTER category qualifies
     * whatever its name, and other mobs qualify by path substrings.
     */
    private static boolean isFriendlyUndeadOrMonster(LivingEntity entity) {
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase();
        return entity.getType().getCategory() == MobCategory.MONSTER
            || isZombieLike(path)
            || isSkeletonLike(path)
            || path.contains("undead")
            || path.contains("wight")
            || path.contains("ghost")
            || path.contains("specter")
            || path.contains("phantom");
    }

    /**
     * Substring test on the lowercased registry path. Any path containing one of these words
     * matches.
     */
    private static boolean isZombieLike(String path) {
        return path.contains("zombie") || path.contains("corpse") || path.contains("ghoul");
    }

    /**
     * Matches any path containing one of these words, so paths with "wither" count here even when
     * they name no skeleton.
     */
    private static boolean isSkeletonLike(String path) {
        return path.contains("skeleton") || path.contains("bone") || path.contains("wither");
    }

    /**
     * Exact path matches that limit bone relic drops to these skeleton-type mobs.
     */
    private static boolean isTrueSkeletonDropMob(String path) {
        return path.equals("skeleton")
            || path.equals("stray")
            || path.equals("bogged")
            || path.equals("wither_skeleton")
            || path.equals("bone_golem")
            || path.equals("skeleton_humanoid")
            || path.equals("wither");
    }

    /**
     * Substring test that covers both spellings, "specter" and "spectre".
     */
    private static boolean isPhantomLike(String path) {
        return path.contains("phantom")
            || path.contains("ghost")
            || path.contains("specter")
            || path.contains("spectre");
    }

    /**
     * Substring test on entity path names. A kill matching both lists counts as knight-like and
     * otherworlder-like.
     */
    private static boolean isKnightLike(String path) {
        return path.contains("knight")
            || path.contains("hinata")
            || path.contains("gazel")
            || path.contains("falmuth")
            || path.contains("folgen")
            || path.contains("shogo")
            || path.contains("kyoya");
    }

    private static boolean isOtherworlderLike(LivingEntity dead, String path) {
        // Any killed player counts, whatever its path. Other entities count by name substrings.
        return dead instanceof Player
            || path.contains("otherworlder")
            || path.contains("shogo")
            || path.contains("kyoya")
            || path.contains("kirara")
            || path.contains("hinata")
            || path.contains("hero")
            || path.contains("champion");
    }

    /**
     * "ifrit" also appears in isSpiritLike, so such a kill raises both counters.
     */
    private static boolean isDaemonLike(String path) {
        return path.contains("daemon") || path.contains("demon") || path.contains("ifrit");
    }

    /**
     * Substring test. A path containing "wight" also counts as phantom-free spirit prey, but not
     * as phantom-like.
     */
    private static boolean isSpiritLike(String path) {
        return path.contains("spirit")
            || path.contains("elemental")
            || path.contains("colossus")
            || path.contains("sylphide")
            || path.contains("undine")
            || path.contains("gnome")
            || path.contains("salamander")
            || path.contains("ifrit")
            || path.contains("akash")
            || path.contains("wight")
            || path.contains("phantaspore");
    }

    private static boolean isPreyLike(LivingEntity dead, String path) {
        // Any entity in the CREATURE or WATER_CREATURE category counts. Entities in other
        // categories count only when their path contains one of these substrings.
        MobCategory category = dead.getType().getCategory();
        return category == MobCategory.CREATURE
            || category == MobCategory.WATER_CREATURE
            || path.contains("cow")
            || path.contains("sheep")
            || path.contains("pig")
            || path.contains("chicken")
            || path.contains("rabbit")
            || path.contains("cattle")
            || path.contains("deer")
            || path.contains("frog")
            || path.contains("bear")
            || path.contains("wolf")
            || path.contains("dog")
            || path.contains("cat")
            || path.contains("horse")
            || path.contains("goat")
            || path.contains("fox")
            || path.contains("cod")
            || path.contains("salmon")
            || path.contains("fish")
            || path.contains("sissie")
            || path.contains("spear_toro")
            || path.contains("horned_rabbit")
            || path.contains("cattledeer")
            || path.contains("direwolf")
            || path.contains("hound_dog")
            || path.contains("winged_cat")
            || path.contains("pegasus")
            || path.contains("pegacorn")
            || path.contains("unicorn")
            || path.contains("blade_tiger")
            || path.contains("armorsaurus")
            || path.contains("megalodon");
    }

    /**
     * Spawns one condensed death soul 0.35 blocks above the victim's feet. It does nothing outside
     * a server level.
     */
    private static void dropCondensedDeathSoul(LivingEntity dead) {
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        level.addFreshEntity(new ItemEntity(level, dead.getX(), dead.getY() + 0.35D, dead.getZ(),
            new ItemStack(OverlordItems.CONDENSED_DEATH_SOUL.get())));
    }

    private static void dropAncientBoneRelic(LivingEntity dead) {
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // nextDouble is in the range from 0 up to but not including 1, so the relic drops only
        // when the roll is below the configured chance. A chance of 0.25 drops about one in four
        // times, 0 never drops, and 1 or more always drops.
        if (dead.getRandom().nextDouble() >= OverlordRaceConfig.get().System.ancientBoneRelicDropChance.get()) {
            return;
        }
        level.addFreshEntity(new ItemEntity(level, dead.getX(), dead.getY() + 0.35D, dead.getZ(),
            new ItemStack(OverlordItems.ANCIENT_BONE_RELIC.get())));
    }
}
