/*
 * Keeps timed world-law state for each entity in one compound under ROOT in its persistent data: a
 * barrier domain with center, radius, owner and dimension, a cooldown law with accumulated strain,
 * an ability lock, and a remembered last position. Start and lock methods write fields, and most
 * queries go through rootOptional so they do not create the compound. tick counts the three timers
 * down by one and applies strain penalties while the cooldown law lasts. During the law,
 * rewriteCooldownCost charges soul points from Tensura's existence storage, and each payment
 * raises strain and so the next price. A payment the entity cannot afford ends the law.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.config.OverlordWildMagicConfig;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class OverlordDragonWorldLawData {
    private static final String ROOT = "TensuraMoreOverlordDragonWorldLaw";
    private static final String DOMAIN_TICKS = "DomainTicks";
    private static final String DOMAIN_RADIUS = "DomainRadius";
    private static final String DOMAIN_X = "DomainX";
    private static final String DOMAIN_Y = "DomainY";
    private static final String DOMAIN_Z = "DomainZ";
    private static final String DOMAIN_OWNER = "DomainOwner";
    private static final String DOMAIN_DIMENSION = "DomainDimension";
    private static final String COOLDOWN_TICKS = "CooldownTicks";
    private static final String COOLDOWN_STRAIN = "CooldownStrain";
    private static final String SOULBREAKER_LOCK = "SoulbreakerLock";
    private static final String LAST_X = "LastX";
    private static final String LAST_Y = "LastY";
    private static final String LAST_Z = "LastZ";
    private static final String LAST_DIMENSION = "LastDimension";

    private OverlordDragonWorldLawData() {
    }

    /**
     * Creates an empty compound on first access. getDomainCenter and getLastPosition also use it,
     * so reading them adds the compound and returns zeros when nothing was stored.
     */
    private static CompoundTag root(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(ROOT)) {
            persistent.put(ROOT, new CompoundTag());
        }
        return persistent.getCompound(ROOT);
    }

    /**
     * Read-only access. With no compound it returns empty, so queries fall back to defaults
     * without adding data.
     */
    private static Optional<CompoundTag> rootOptional(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(ROOT)) {
            return Optional.empty();
        }
        return Optional.of(persistent.getCompound(ROOT));
    }

    /**
     * copy() gives the new entity its own deep copy instead of a shared tag. With no data on the
     * old entity, whatever the new one holds is left as it is.
     */
    public static void copyTo(LivingEntity oldEntity, LivingEntity newEntity) {
        CompoundTag oldPersistent = oldEntity.getPersistentData();
        if (!oldPersistent.contains(ROOT)) {
            return;
        }
        newEntity.getPersistentData().put(ROOT, oldPersistent.getCompound(ROOT).copy());
    }

    /**
     * Ticks and radius are stored as at least 1, and the center is set at the owner's mid-body
     * height. The message uses the unclamped values, with whole seconds: 30 ticks shows as 1.
     */
    public static void startWorldIsolatingBarrier(ServerPlayer owner, int ticks, double radius) {
        CompoundTag tag = root(owner);
        tag.putInt(DOMAIN_TICKS, Math.max(1, ticks));
        tag.putDouble(DOMAIN_RADIUS, Math.max(1.0, radius));
        tag.putDouble(DOMAIN_X, owner.getX());
        tag.putDouble(DOMAIN_Y, owner.getY() + owner.getBbHeight() * 0.5);
        tag.putDouble(DOMAIN_Z, owner.getZ());
        tag.putUUID(DOMAIN_OWNER, owner.getUUID());
        tag.putString(DOMAIN_DIMENSION, owner.level().dimension().location().toString());
        owner.displayClientMessage(Component.translatable(
                "tensuramoreoverlord.message.wild_magic.world_barrier",
                ticks / 20,
                (int) radius).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Each start resets strain to 0, so costs begin at the base again.
     */
    public static void startOldWorldCooldowns(ServerPlayer owner, int ticks) {
        CompoundTag tag = root(owner);
        tag.putInt(COOLDOWN_TICKS, Math.max(1, ticks));
        tag.putInt(COOLDOWN_STRAIN, 0);
        owner.displayClientMessage(Component.translatable(
                "tensuramoreoverlord.message.wild_magic.old_world_cooldowns",
                ticks / 20).withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    public static void lockAbilityState(LivingEntity target, int ticks) {
        // Keeps the longer of the existing and new lock. An existing 40 with a new 20 stays 40, so
        // a shorter or negative value never cuts a lock short.
        root(target).putInt(SOULBREAKER_LOCK, Math.max(root(target).getInt(SOULBREAKER_LOCK), ticks));
    }

    public static boolean hasAbilityLock(LivingEntity entity) {
        return rootOptional(entity).map(tag -> tag.getInt(SOULBREAKER_LOCK) > 0).orElse(false);
    }

    public static boolean hasCooldownLaw(LivingEntity entity) {
        return rootOptional(entity).map(tag -> tag.getInt(COOLDOWN_TICKS) > 0).orElse(false);
    }

    public static boolean hasDomain(LivingEntity entity) {
        // A domain counts as active only while its timer is positive and an owner UUID is stored.
        return rootOptional(entity).map(tag -> tag.getInt(DOMAIN_TICKS) > 0 && tag.contains(DOMAIN_OWNER)).orElse(false);
    }

    public static int getCooldownStrain(LivingEntity entity) {
        return rootOptional(entity).map(tag -> tag.getInt(COOLDOWN_STRAIN)).orElse(0);
    }

    public static Vec3 getDomainCenter(LivingEntity owner) {
        CompoundTag tag = root(owner);
        return new Vec3(tag.getDouble(DOMAIN_X), tag.getDouble(DOMAIN_Y), tag.getDouble(DOMAIN_Z));
    }

    public static double getDomainRadius(LivingEntity owner) {
        return rootOptional(owner).map(tag -> tag.getDouble(DOMAIN_RADIUS)).orElse(0.0);
    }

    /**
     * Returns null when no owner has been stored.
     */
    public static UUID getDomainOwner(LivingEntity owner) {
        return rootOptional(owner).filter(tag -> tag.contains(DOMAIN_OWNER)).map(tag -> tag.getUUID(DOMAIN_OWNER)).orElse(null);
    }

    public static String getDomainDimension(LivingEntity owner) {
        return rootOptional(owner).map(tag -> tag.getString(DOMAIN_DIMENSION)).orElse("");
    }

    public static void rememberLastPosition(LivingEntity entity) {
        // Stored values can be read back with getLastPosition and getLastDimension.
        CompoundTag tag = root(entity);
        tag.putDouble(LAST_X, entity.getX());
        tag.putDouble(LAST_Y, entity.getY());
        tag.putDouble(LAST_Z, entity.getZ());
        tag.putString(LAST_DIMENSION, entity.level().dimension().location().toString());
    }

    public static Vec3 getLastPosition(LivingEntity entity) {
        CompoundTag tag = root(entity);
        return new Vec3(tag.getDouble(LAST_X), tag.getDouble(LAST_Y), tag.getDouble(LAST_Z));
    }

    public static String getLastDimension(LivingEntity entity) {
        return rootOptional(entity).map(tag -> tag.getString(LAST_DIMENSION)).orElse("");
    }

    /**
     * Converts visible souls to stored souls through the configured multiplier before spending.
     */
    public static boolean spendVisibleSouls(LivingEntity entity, int visibleSouls) {
        return spendStoredSouls(entity, visibleSoulsToStored(visibleSouls));
    }

    public static boolean spendStoredSouls(LivingEntity entity, int storedSouls) {
        // A cost of zero or less succeeds without touching storage.
        if (storedSouls <= 0) {
            return true;
        }
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (existence.getSoulPoints() < storedSouls) {
            if (entity instanceof Player player) {
                // Shows the shortfall in visible souls by integer division. Stored 250 with
                // multiplier 100 shows 2.
                player.displayClientMessage(Component.translatable(
                        "tensuramoreoverlord.message.wild_magic.not_enough_souls",
                        storedSouls / Math.max(1, OverlordWildMagicConfig.get().WorldLaw.storedSoulMultiplier.get()),
                        storedSouls)
                        .withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        // Points drop only when the full amount is present, so a partial payment never happens.
        existence.setSoulPoints(existence.getSoulPoints() - storedSouls);
        existence.markDirty();
        return true;
    }

    /**
     * Zero or negative input gives 0. With multiplier 100, 3 visible souls become 300 stored.
     */
    public static int visibleSoulsToStored(int visibleSouls) {
        if (visibleSouls <= 0) {
            return 0;
        }
        int multiplier = Math.max(1, OverlordWildMagicConfig.get().WorldLaw.storedSoulMultiplier.get());
        // Saturate instead of overflowing
        if (visibleSouls >= Integer.MAX_VALUE / multiplier) {
            return Integer.MAX_VALUE;
        }
        return visibleSouls * multiplier;
    }

    public static boolean rewriteCooldownCost(LivingEntity entity, int requestedCooldown) {
        // Returns false, with no charge, when there is no active law or no cooldown to replace.
        if (!hasCooldownLaw(entity) || requestedCooldown <= 0) {
            return false;
        }
        CompoundTag tag = root(entity);
        int strain = Math.max(0, tag.getInt(COOLDOWN_STRAIN));
        OverlordWildMagicConfig.WorldLaw cfg = OverlordWildMagicConfig.get().WorldLaw;
        // Cooldowns count in whole seconds of at least 1. With base 100, per-second 10 and
        // per-strain 50, a 100-tick request at strain 2 costs 100 + 10·5 + 50·2 = 250. A 10-tick
        // request counts as 1 second.
        int seconds = Math.max(1, requestedCooldown / 20);
        long cost = cfg.cooldownBaseStoredSoulCost.get()
                + (long) cfg.cooldownStoredSoulCostPerSecond.get() * seconds
                + (long) cfg.cooldownStoredSoulCostPerStrain.get() * strain;
        // The long sum is clamped into 0 through Integer.MAX_VALUE, and a cost of 0 passes for
        // free.
        int storedCost = (int) Math.min(Integer.MAX_VALUE, Math.max(0L, cost));
        // Failing to pay ends the cooldown law immediately
        if (!spendStoredSouls(entity, storedCost)) {
            tag.putInt(COOLDOWN_TICKS, 0);
            return false;
        }
        // Each paid rewrite adds one strain, so the next one costs one more per-strain step.
        tag.putInt(COOLDOWN_STRAIN, Math.min(Integer.MAX_VALUE, strain + 1));
        if (entity instanceof Player player) {
            player.displayClientMessage(Component.translatable(
                    "tensuramoreoverlord.message.wild_magic.cooldown_rewritten",
                    storedCost,
                    strain + 1).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        return true;
    }

    public static void tick(LivingEntity entity) {
        // Entities with no world-law compound do no work.
        Optional<CompoundTag> optional = rootOptional(entity);
        if (optional.isEmpty()) {
            return;
        }
        CompoundTag tag = optional.get();
        tickDown(tag, DOMAIN_TICKS);
        tickDown(tag, COOLDOWN_TICKS);
        tickDown(tag, SOULBREAKER_LOCK);
        // The check runs after the decrement, so the call that uses up the last cooldown tick
        // applies no strain.
        if (tag.getInt(COOLDOWN_TICKS) > 0) {
            tickCooldownStrain(entity, tag);
        }
    }

    private static void tickCooldownStrain(LivingEntity entity, CompoundTag tag) {
        int strain = tag.getInt(COOLDOWN_STRAIN);
        OverlordWildMagicConfig.WorldLaw cfg = OverlordWildMagicConfig.get().WorldLaw;
        // Once strain reaches the HP threshold, damage is dealt every 20 ticks and grows with each
        // strain level past it. With start 3, strain 5 and 2 damage, the hit is 2 × 3 = 6.
        if (strain >= cfg.strainHpDrainStart.get() && entity.tickCount % 20 == 0) {
            entity.hurt(entity.damageSources().magic(), (float) (cfg.strainHealthDamage.get() * Math.max(1, strain - cfg.strainHpDrainStart.get() + 1)));
        }
        // The soul drain every 10 ticks is strain × per-strain cost, limited to what the entity
        // holds. Strain 4 at 50 asks 200, and with 150 points it takes 150.
        if (strain >= cfg.strainSpiritualDrainStart.get() && entity.tickCount % 10 == 0) {
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            int drain = Math.min(existence.getSoulPoints(), Math.max(0, strain * cfg.cooldownStoredSoulCostPerStrain.get()));
            if (drain > 0) {
                existence.setSoulPoints(existence.getSoulPoints() - drain);
                existence.markDirty();
            }
        }
    }

    /**
     * Timers stop at zero, and a missing key reads as 0 and stays unwritten.
     */
    private static void tickDown(CompoundTag tag, String key) {
        int value = tag.getInt(key);
        if (value > 0) {
            tag.putInt(key, value - 1);
        }
    }
}
