/*
 * Keeps per-entity undead progress in one nested compound inside the entity's persistent data: a
 * boolean flag, a set of saturating int counters, and a tick stamp. Writers go through root(),
 * which creates the compound on first use. Readers go through rootOptional(), so querying an
 * entity that never gained progress returns false or 0 without adding a tag. Every counter
 * increment passes through add(), which clamps and stores the value and then refreshes the tick
 * stamp via savePlayerProgress(). The whole-compound methods copy, replace or remove the compound
 * for cloned entities and client-synced state.
 */
package com.github.prinevo.moreoverlord.handler;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class OverlordUndeadData {
    /**
     * Key of the nested compound in the entity's persistent data; the keys below name entries
     * inside that compound, so clear() and copyTo() act on all of them at once.
     */
    private static final String ROOT = "TensuraMoreOverlordUndead";
    private static final String WAS_UNDEAD = "WasUndead";
    private static final String GRAVE_FLESH = "GraveFlesh";
    private static final String BONE_RELICS = "BoneRelics";
    private static final String RAVENOUS_FEASTS = "RavenousFeasts";
    private static final String WIGHT_ESSENCE = "WightEssence";
    private static final String DAMAGE_ENDURED = "DamageEndured";
    private static final String ARMORED_DAMAGE_ENDURED = "ArmoredDamageEndured";
    private static final String MOMENTUM_KILLS = "MomentumKills";
    private static final String VOID_TICKS = "VoidTicks";
    private static final String NECROMANTIC_AUTHORITY = "NecromanticAuthority";
    private static final String CONDENSED_SOULS = "CondensedSouls";
    private static final String ZOMBIE_KILLS = "ZombieKills";
    private static final String SKELETON_KILLS = "SkeletonKills";
    private static final String PHANTOM_KILLS = "PhantomKills";
    private static final String KNIGHT_KILLS = "KnightKills";
    private static final String DAEMON_KILLS = "DaemonKills";
    private static final String SPIRIT_KILLS = "SpiritKills";
    private static final String PREY_KILLS = "PreyKills";
    private static final String HIGH_EP_KILLS = "HighEpKills";
    private static final String OTHERWORLDER_KILLS = "OtherworlderKills";
    private static final String VANGUARD_MARKS = "VanguardMarks";
    private static final String FORTRESS_GUARDS = "FortressGuards";
    private static final String SOUL_SEIZURES = "SoulSeizures";
    /**
     * Holds the entity tickCount at which savePlayerProgress() last stamped the compound; it reads
     * as 0 until first written.
     */
    private static final String LAST_PROGRESS_SAVE = "LastProgressSave";

    private OverlordUndeadData() {
    }

    /**
     * True once any write has created the compound, even if every counter is still 0; it does not
     * look at WAS_UNDEAD.
     */
    public static boolean hasData(LivingEntity entity) {
        return entity.getPersistentData().contains(ROOT);
    }

    /**
     * Creates the compound on first use so write paths can assume it exists; read paths use
     * rootOptional() so that merely querying an entity leaves no empty compound behind.
     */
    private static CompoundTag root(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(ROOT))
            persistent.put(ROOT, new CompoundTag());
        return persistent.getCompound(ROOT);
    }

    private static Optional<CompoundTag> rootOptional(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(ROOT))
            return Optional.empty();
        return Optional.of(persistent.getCompound(ROOT));
    }

    public static void markUndead(LivingEntity entity) {
        root(entity).putBoolean(WAS_UNDEAD, true);
    }

    public static boolean wasUndead(LivingEntity entity) {
        return rootOptional(entity).map(tag -> tag.getBoolean(WAS_UNDEAD)).orElse(false);
    }

    public static void clear(LivingEntity entity) {
        entity.getPersistentData().remove(ROOT);
    }

    /**
     * Returns a detached copy, so callers can change it without touching the entity's live data;
     * an entity without the compound yields a new empty tag.
     */
    public static CompoundTag copyRootOrEmpty(LivingEntity entity) {
        return rootOptional(entity).map(CompoundTag::copy).orElseGet(CompoundTag::new);
    }

    /**
     * hasData false drops the compound entirely; otherwise the whole compound is replaced by a
     * copy of tag, so keys absent from tag are lost rather than merged.
     */
    public static void setClientSyncedRoot(LivingEntity entity, boolean hasData, CompoundTag tag) {
        if (!hasData) {
            entity.getPersistentData().remove(ROOT);
        } else {
            entity.getPersistentData().put(ROOT, tag.copy());
        }
    }

    /**
     * Grave flesh, damage endured, armored damage endured and void ticks pass immediate=false, so
     * their stamp is refreshed at most once per 100 ticks; every other counter stamps on each
     * increment.
     */
    public static void addGraveFlesh(LivingEntity entity, int amount) {
        add(entity, GRAVE_FLESH, amount, false);
    }

    public static int getGraveFlesh(LivingEntity entity) {
        return get(entity, GRAVE_FLESH);
    }

    public static void addBoneRelics(LivingEntity entity, int amount) {
        add(entity, BONE_RELICS, amount, true);
    }

    public static int getBoneRelics(LivingEntity entity) {
        return get(entity, BONE_RELICS);
    }

    public static void addRavenousFeasts(LivingEntity entity, int amount) {
        add(entity, RAVENOUS_FEASTS, amount, true);
    }

    public static int getRavenousFeasts(LivingEntity entity) {
        return get(entity, RAVENOUS_FEASTS);
    }

    public static void addWightEssence(LivingEntity entity, int amount) {
        add(entity, WIGHT_ESSENCE, amount, true);
    }

    public static int getWightEssence(LivingEntity entity) {
        return get(entity, WIGHT_ESSENCE);
    }

    public static void addDamageEndured(LivingEntity entity, int amount) {
        add(entity, DAMAGE_ENDURED, amount, false);
    }

    public static int getDamageEndured(LivingEntity entity) {
        return get(entity, DAMAGE_ENDURED);
    }

    public static void addArmoredDamageEndured(LivingEntity entity, int amount) {
        add(entity, ARMORED_DAMAGE_ENDURED, amount, false);
    }

    public static int getArmoredDamageEndured(LivingEntity entity) {
        return get(entity, ARMORED_DAMAGE_ENDURED);
    }

    public static void addMomentumKill(LivingEntity entity) {
        add(entity, MOMENTUM_KILLS, 1, true);
    }

    public static int getMomentumKills(LivingEntity entity) {
        return get(entity, MOMENTUM_KILLS);
    }

    public static void addVoidTicks(LivingEntity entity, int amount) {
        add(entity, VOID_TICKS, amount, false);
    }

    public static int getVoidTicks(LivingEntity entity) {
        return get(entity, VOID_TICKS);
    }

    public static void addNecromanticAuthority(LivingEntity entity, int amount) {
        add(entity, NECROMANTIC_AUTHORITY, amount, true);
    }

    public static int getNecromanticAuthority(LivingEntity entity) {
        return get(entity, NECROMANTIC_AUTHORITY);
    }

    public static void addCondensedSoul(LivingEntity entity) {
        add(entity, CONDENSED_SOULS, 1, true);
    }

    public static int getCondensedSouls(LivingEntity entity) {
        return get(entity, CONDENSED_SOULS);
    }

    public static void addZombieKill(LivingEntity entity) {
        add(entity, ZOMBIE_KILLS, 1, true);
    }

    public static int getZombieKills(LivingEntity entity) {
        return get(entity, ZOMBIE_KILLS);
    }

    public static void addSkeletonKill(LivingEntity entity) {
        add(entity, SKELETON_KILLS, 1, true);
    }

    public static int getSkeletonKills(LivingEntity entity) {
        return get(entity, SKELETON_KILLS);
    }

    public static void addPhantomKill(LivingEntity entity) {
        add(entity, PHANTOM_KILLS, 1, true);
    }

    public static int getPhantomKills(LivingEntity entity) {
        return get(entity, PHANTOM_KILLS);
    }

    public static void addKnightKill(LivingEntity entity) {
        add(entity, KNIGHT_KILLS, 1, true);
    }

    public static int getKnightKills(LivingEntity entity) {
        return get(entity, KNIGHT_KILLS);
    }

    public static void addDaemonKill(LivingEntity entity) {
        add(entity, DAEMON_KILLS, 1, true);
    }

    public static int getDaemonKills(LivingEntity entity) {
        return get(entity, DAEMON_KILLS);
    }

    public static void addSpiritKill(LivingEntity entity) {
        add(entity, SPIRIT_KILLS, 1, true);
    }

    public static int getSpiritKills(LivingEntity entity) {
        return get(entity, SPIRIT_KILLS);
    }

    public static void addPreyKill(LivingEntity entity) {
        add(entity, PREY_KILLS, 1, true);
    }

    public static int getPreyKills(LivingEntity entity) {
        return get(entity, PREY_KILLS);
    }

    public static void addHighEpKill(LivingEntity entity) {
        add(entity, HIGH_EP_KILLS, 1, true);
    }

    public static int getHighEpKills(LivingEntity entity) {
        return get(entity, HIGH_EP_KILLS);
    }

    public static void addOtherworlderKill(LivingEntity entity) {
        add(entity, OTHERWORLDER_KILLS, 1, true);
    }

    public static int getOtherworlderKills(LivingEntity entity) {
        return get(entity, OTHERWORLDER_KILLS);
    }

    /**
     * Unlike the kill counters, marks, guards and seizures take an amount; add() ignores zero or
     * negative amounts.
     */
    public static void addVanguardMark(LivingEntity entity, int amount) {
        add(entity, VANGUARD_MARKS, amount, true);
    }

    public static int getVanguardMarks(LivingEntity entity) {
        return get(entity, VANGUARD_MARKS);
    }

    public static void addFortressGuard(LivingEntity entity, int amount) {
        add(entity, FORTRESS_GUARDS, amount, true);
    }

    public static int getFortressGuards(LivingEntity entity) {
        return get(entity, FORTRESS_GUARDS);
    }

    public static void addSoulSeizure(LivingEntity entity, int amount) {
        add(entity, SOUL_SEIZURES, amount, true);
    }

    public static int getSoulSeizures(LivingEntity entity) {
        return get(entity, SOUL_SEIZURES);
    }

    /**
     * If the old entity has no compound, the new one's is removed so stale progress cannot remain;
     * otherwise the new entity gets an independent copy, LAST_PROGRESS_SAVE included.
     */
    public static void copyTo(LivingEntity oldEntity, LivingEntity newEntity) {
        CompoundTag oldPersistent = oldEntity.getPersistentData();
        CompoundTag newPersistent = newEntity.getPersistentData();
        if (!oldPersistent.contains(ROOT)) {
            newPersistent.remove(ROOT);
            return;
        }
        newPersistent.put(ROOT, oldPersistent.getCompound(ROOT).copy());
    }

    /**
     * Only updates the LAST_PROGRESS_SAVE stamp and never creates the compound. A non-immediate
     * call is skipped while fewer than 100 ticks have passed: with last 40, now 120 gives 80 and
     * returns, while now 140 gives 100 and stamps 140.
     */
    public static void savePlayerProgress(LivingEntity entity, boolean immediate) {
        CompoundTag tag = rootOptional(entity).orElse(null);
        if (tag == null)
            return;
        int now = entity.tickCount;
        int last = tag.getInt(LAST_PROGRESS_SAVE);
        // If now is below the stored stamp, as after copyTo() onto an entity with a lower
        // tickCount, the difference is negative and non-immediate calls skip until tickCount
        // reaches the old stamp plus 100.
        if (!immediate && now - last < 100) {
            return;
        }
        tag.putInt(LAST_PROGRESS_SAVE, now);
    }

    /**
     * Zero and negative amounts return before root() is called, so they neither create the
     * compound nor refresh the stamp.
     */
    private static void add(LivingEntity entity, String key, int amount, boolean immediate) {
        if (amount <= 0)
            return;
        // getInt reads a missing key as 0, so the first add stores the amount itself; a stored
        // 2147483600 plus 100 gives 2147483700 in long and is clamped to 2147483647.
        CompoundTag tag = root(entity);
        // sum in long so the counter saturates instead of wrapping negative
        tag.putInt(key, (int) Math.min(Integer.MAX_VALUE, (long) tag.getInt(key) + amount));
        // root() has just ensured the compound exists, so savePlayerProgress() always finds it
        // here.
        savePlayerProgress(entity, immediate);
    }

    /**
     * A missing compound and a missing key both read as 0, and the lookup never creates the
     * compound.
     */
    private static int get(LivingEntity entity, String key) {
        return rootOptional(entity).map(tag -> tag.getInt(key)).orElse(0);
    }
}
