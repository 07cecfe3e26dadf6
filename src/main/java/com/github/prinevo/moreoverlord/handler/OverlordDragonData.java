/*
 * Stores per-entity dragon progress counters in one compound tag under the entity's persistent
 * data and mirrors that tag to the owning client. Counters read as 0 until written. add creates
 * the root on the first write, adds with saturation at Integer.MAX_VALUE and then calls
 * savePlayerProgress. That method stamps the entity's tick count and, for immediate adds, sends a
 * sync payload to a server player. toSyncTag builds the client copy, and setClientSyncedRoot
 * writes a received copy back onto an entity. copyTo carries the root from an old entity to its
 * replacement.
 */
package com.github.prinevo.moreoverlord.handler;

import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;

import dev.architectury.networking.NetworkManager;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class OverlordDragonData {
    /**
     * The string values are the stored NBT keys, and several differ from their constant's name:
     * for example PLATINUM_TRIALS writes DominionTrials, and VAMPIRIC_OFFERINGS writes BloodRites.
     */
    private static final String ROOT = "TensuraMoreOverlordDragon";
    private static final String WAS_DRAGON = "WasDragon";
    private static final String BREATH_KILLS = "BreathKills";
    private static final String SKY_TICKS = "SkyTicks";
    private static final String TREASURE_ABSORBED = "TreasureAbsorbed";
    private static final String DRAGON_KILLS = "DragonKills";
    private static final String HIGH_EP_KILLS = "HighEpKills";
    private static final String UNDEAD_KILLS = "UndeadKills";
    private static final String SOULS_DEVOURED = "SoulsDevoured";
    private static final String DAMAGE_ENDURED = "DamageEndured";
    private static final String PLATINUM_TRIALS = "DominionTrials";
    private static final String VAMPIRIC_OFFERINGS = "BloodRites";
    private static final String CATASTROPHE_OFFERINGS = "CalamityRuptures";
    private static final String HEAVENLY_OFFERINGS = "HeavenlyDominions";
    private static final String HEAVENLY_ASCENT = "HeavenlyAscent";
    private static final String WILD_CASTS = "WildCasts";
    private static final String PRIMORDIAL_REWRITES = "PrimordialRewrites";
    private static final String LAST_PROGRESS_SAVE = "LastProgressSave";

    private OverlordDragonData() {
    }

    public static boolean hasData(LivingEntity entity) {
        return entity.getPersistentData().contains(ROOT);
    }

    /**
     * Creates and attaches an empty root when none exists, so hasData is true afterwards; in this
     * class only markDragon and add go through here.
     */
    private static CompoundTag root(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(ROOT)) persistent.put(ROOT, new CompoundTag());
        return persistent.getCompound(ROOT);
    }

    /**
     * Read paths use this instead of root, so querying an entity with no progress does not create
     * an empty tag.
     */
    private static Optional<CompoundTag> rootOptional(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(ROOT)) return Optional.empty();
        return Optional.of(persistent.getCompound(ROOT));
    }

    public static void markDragon(LivingEntity entity) {
        root(entity).putBoolean(WAS_DRAGON, true);
    }

    public static boolean wasDragon(LivingEntity entity) {
        return rootOptional(entity).map(root -> root.getBoolean(WAS_DRAGON)).orElse(false);
    }

    /**
     * Removing the whole root sets every counter and the WasDragon flag back to their defaults and
     * makes hasData false; no sync is sent here.
     */
    public static void clear(LivingEntity entity) {
        entity.getPersistentData().remove(ROOT);
    }

    /**
     * The result is a copy, so changes to it never reach the entity; an entity without data gives
     * a new empty tag.
     */
    public static CompoundTag copyRootOrEmpty(LivingEntity entity) {
        return rootOptional(entity).map(CompoundTag::copy).orElseGet(CompoundTag::new);
    }

    /**
     * When hasData is false, any existing root is removed rather than left in place; otherwise a
     * copy is stored, so later edits to the passed tag do not reach the entity.
     */
    public static void setClientSyncedRoot(LivingEntity entity, boolean hasData, CompoundTag root) {
        if (!hasData) {
            entity.getPersistentData().remove(ROOT);
            return;
        }
        entity.getPersistentData().put(ROOT, root.copy());
    }

    public static void addBreathKill(LivingEntity entity) {
        add(entity, BREATH_KILLS, 1, true);
    }

    public static int getBreathKills(LivingEntity entity) {
        return get(entity, BREATH_KILLS);
    }

    /**
     * Sky ticks, damage endured and heavenly ascent pass immediate as false, so these additions
     * never sync by themselves and stamp the save time at most once per 100 ticks; every other
     * adder passes true and syncs at once.
     */
    public static void addSkyTicks(LivingEntity entity, int amount) {
        add(entity, SKY_TICKS, amount, false);
    }

    public static int getSkyTicks(LivingEntity entity) {
        return get(entity, SKY_TICKS);
    }

    public static void addTreasureAbsorbed(LivingEntity entity, int amount) {
        add(entity, TREASURE_ABSORBED, amount, true);
    }

    public static int getTreasureAbsorbed(LivingEntity entity) {
        return get(entity, TREASURE_ABSORBED);
    }

    public static void addDragonKill(LivingEntity entity) {
        add(entity, DRAGON_KILLS, 1, true);
    }

    public static int getDragonKills(LivingEntity entity) {
        return get(entity, DRAGON_KILLS);
    }

    public static void addHighEpKill(LivingEntity entity) {
        add(entity, HIGH_EP_KILLS, 1, true);
    }

    public static int getHighEpKills(LivingEntity entity) {
        return get(entity, HIGH_EP_KILLS);
    }

    public static void addUndeadKill(LivingEntity entity) {
        add(entity, UNDEAD_KILLS, 1, true);
    }

    public static int getUndeadKills(LivingEntity entity) {
        return get(entity, UNDEAD_KILLS);
    }

    public static void addSoulsDevoured(LivingEntity entity, int amount) {
        add(entity, SOULS_DEVOURED, amount, true);
    }

    public static int getSoulsDevoured(LivingEntity entity) {
        return get(entity, SOULS_DEVOURED);
    }

    public static void addDamageEndured(LivingEntity entity, int amount) {
        add(entity, DAMAGE_ENDURED, amount, false);
    }

    public static int getDamageEndured(LivingEntity entity) {
        return get(entity, DAMAGE_ENDURED);
    }

    public static void addDominionTrial(LivingEntity entity) {
        add(entity, PLATINUM_TRIALS, 1, true);
    }

    public static int getDominionTrials(LivingEntity entity) {
        return get(entity, PLATINUM_TRIALS);
    }

    public static void addBloodRite(LivingEntity entity) {
        add(entity, VAMPIRIC_OFFERINGS, 1, true);
    }

    public static int getBloodRites(LivingEntity entity) {
        return get(entity, VAMPIRIC_OFFERINGS);
    }

    public static void addCalamityRupture(LivingEntity entity) {
        add(entity, CATASTROPHE_OFFERINGS, 1, true);
    }

    public static int getCalamityRuptures(LivingEntity entity) {
        return get(entity, CATASTROPHE_OFFERINGS);
    }

    public static void addHeavenlyAscent(LivingEntity entity, int amount) {
        add(entity, HEAVENLY_ASCENT, amount, false);
    }

    public static int getHeavenlyAscent(LivingEntity entity) {
        return get(entity, HEAVENLY_ASCENT);
    }

    public static void addHeavenlyDominion(LivingEntity entity) {
        add(entity, HEAVENLY_OFFERINGS, 1, true);
    }

    public static int getHeavenlyDominions(LivingEntity entity) {
        return get(entity, HEAVENLY_OFFERINGS);
    }

    public static void addWildCast(LivingEntity entity) {
        add(entity, WILD_CASTS, 1, true);
    }

    public static int getWildCasts(LivingEntity entity) {
        return get(entity, WILD_CASTS);
    }

    public static void addPrimordialRewrite(LivingEntity entity) {
        add(entity, PRIMORDIAL_REWRITES, 1, true);
    }

    public static int getPrimordialRewrites(LivingEntity entity) {
        return get(entity, PRIMORDIAL_REWRITES);
    }

    /**
     * An old entity without a root leaves the new entity untouched. Otherwise the new root is
     * replaced by a copy, so the two entities never share one tag object.
     */
    public static void copyTo(LivingEntity oldEntity, LivingEntity newEntity) {
        CompoundTag oldPersistent = oldEntity.getPersistentData();
        CompoundTag newPersistent = newEntity.getPersistentData();
        if (!oldPersistent.contains(ROOT)) return;
        newPersistent.put(ROOT, oldPersistent.getCompound(ROOT).copy());
    }

    /**
     * Entities with no root are ignored. A non-immediate call returns unless at least 100 ticks
     * have passed since the stored stamp: with a stamp of 400, tick 450 returns early and tick 500
     * writes 500. A stamp copied onto a new entity, say 5000 at tick 10, blocks non-immediate
     * calls until tick 5100. Immediate calls always write the stamp and sync.
     */
    public static void savePlayerProgress(LivingEntity entity, boolean immediate) {
        CompoundTag root = rootOptional(entity).orElse(null);
        if (root == null) return;
        int now = entity.tickCount;
        int last = root.getInt(LAST_PROGRESS_SAVE);
        if (!immediate && now - last < 100) return;
        root.putInt(LAST_PROGRESS_SAVE, now);
        if (immediate) sync(entity);
    }

    /**
     * Each counter and the flag are written explicitly: missing ones become 0 or false, and
     * negative values are raised to 0. LastProgressSave is not included, so the client copy
     * carries no save stamp.
     */
    public static CompoundTag toSyncTag(LivingEntity entity) {
        CompoundTag source = copyRootOrEmpty(entity);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(WAS_DRAGON, source.getBoolean(WAS_DRAGON));
        tag.putInt(BREATH_KILLS, Math.max(0, source.getInt(BREATH_KILLS)));
        tag.putInt(SKY_TICKS, Math.max(0, source.getInt(SKY_TICKS)));
        tag.putInt(TREASURE_ABSORBED, Math.max(0, source.getInt(TREASURE_ABSORBED)));
        tag.putInt(DRAGON_KILLS, Math.max(0, source.getInt(DRAGON_KILLS)));
        tag.putInt(HIGH_EP_KILLS, Math.max(0, source.getInt(HIGH_EP_KILLS)));
        tag.putInt(UNDEAD_KILLS, Math.max(0, source.getInt(UNDEAD_KILLS)));
        tag.putInt(SOULS_DEVOURED, Math.max(0, source.getInt(SOULS_DEVOURED)));
        tag.putInt(DAMAGE_ENDURED, Math.max(0, source.getInt(DAMAGE_ENDURED)));
        tag.putInt(PLATINUM_TRIALS, Math.max(0, source.getInt(PLATINUM_TRIALS)));
        tag.putInt(VAMPIRIC_OFFERINGS, Math.max(0, source.getInt(VAMPIRIC_OFFERINGS)));
        tag.putInt(CATASTROPHE_OFFERINGS, Math.max(0, source.getInt(CATASTROPHE_OFFERINGS)));
        tag.putInt(HEAVENLY_ASCENT, Math.max(0, source.getInt(HEAVENLY_ASCENT)));
        tag.putInt(HEAVENLY_OFFERINGS, Math.max(0, source.getInt(HEAVENLY_OFFERINGS)));
        tag.putInt(WILD_CASTS, Math.max(0, source.getInt(WILD_CASTS)));
        tag.putInt(PRIMORDIAL_REWRITES, Math.max(0, source.getInt(PRIMORDIAL_REWRITES)));
        return tag;
    }

    private static void add(LivingEntity entity, String key, int amount, boolean immediate) {
        // Amounts of zero or below are ignored, so add never lowers a counter, and such a call
        // neither creates the root nor syncs.
        if (amount <= 0) return;
        CompoundTag root = root(entity);
        // The sum is computed as a long and clamped, so a counter at 2147483000 plus 1000 stays at
        // Integer.MAX_VALUE instead of wrapping negative.
        root.putInt(key, (int) Math.min(Integer.MAX_VALUE, (long) root.getInt(key) + amount));
        savePlayerProgress(entity, immediate);
    }

    private static int get(LivingEntity entity, String key) {
        // A missing root and a missing key both read as 0, because CompoundTag.getInt returns 0
        // for an absent key.
        return rootOptional(entity).map(root -> root.getInt(key)).orElse(0);
    }

    private static void sync(LivingEntity entity) {
        // Only server players receive a packet; other living entities and client-side instances
        // are skipped.
        if (!(entity instanceof ServerPlayer player)) return;
        NetworkManager.sendToPlayer(player, OverlordDragonDataSyncPayload.from(player));
    }
}
