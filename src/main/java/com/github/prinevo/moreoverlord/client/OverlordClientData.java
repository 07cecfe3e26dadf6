/*
 * Holds the latest undead and dragon progression counters received from the server, as static
 * fields that client code can read. Each update overload overwrites one group in full: the undead
 * payload sets the undead flag and its counters, and the dragon payload sets the dragon flag and
 * its counters. Neither overload touches the other group. Every counter is clamped to zero or more
 * on the way in, and before the first payload of a kind arrives the getters return 0 or false.
 */
package com.github.prinevo.moreoverlord.client;

import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.net.msg.OverlordUndeadDataSyncPayload;

public final class OverlordClientData {
    /**
     * Undead flag, stored as sent rather than derived from the counters below.
     */
    private static boolean undead;

    /**
     * Undead progression totals, written only by update(OverlordUndeadDataSyncPayload).
     */
    private static int graveFlesh;
    private static int boneRelics;
    private static int ravenousFeasts;
    private static int wightEssence;
    private static int damageEndured;
    private static int armoredDamageEndured;
    private static int momentumKills;
    private static int voidTicks;
    private static int necromanticAuthority;
    private static int condensedSouls;

    /**
     * Per-category undead kill and action counts, also written only by the undead update.
     */
    private static int zombieKills;
    private static int skeletonKills;
    private static int phantomKills;
    private static int knightKills;
    private static int daemonKills;
    private static int spiritKills;
    private static int preyKills;
    private static int highEpKills;
    private static int otherworlderKills;
    private static int vanguardMarks;
    private static int fortressGuards;
    private static int soulSeizures;

    /**
     * Dragon flag and counters, written only by update(OverlordDragonDataSyncPayload). The dragon
     * prefix keeps names such as dragonHighEpKills separate from the undead highEpKills.
     */
    private static boolean dragon;
    private static int dragonBreathKills;
    private static int dragonSkyTicks;
    private static int dragonTreasureAbsorbed;

    /**
     * The remaining dragon tallies, each mapped one-to-one from a payload accessor.
     */
    private static int dragonDragonKills;
    private static int dragonHighEpKills;
    private static int dragonUndeadKills;
    private static int dragonSoulsDevoured;
    private static int dragonDamageEndured;
    private static int dragonDominionTrials;
    private static int dragonBloodRites;
    private static int dragonCalamityRuptures;
    private static int dragonHeavenlyAscent;
    private static int dragonHeavenlyDominions;
    private static int dragonWildCasts;
    private static int dragonPrimordialRewrites;

    /**
     * No instances can be made; the class serves only as a static holder.
     */
    private OverlordClientData() {
    }

    /**
     * Replaces every undead field at once, so a counter the server lowers also drops here.
     * Math.max(0, x) turns a negative value such as -5 into 0, while 12 passes through unchanged.
     */
    public static void update(OverlordUndeadDataSyncPayload payload) {
        undead = payload.undead();
        graveFlesh = Math.max(0, payload.graveFlesh());
        boneRelics = Math.max(0, payload.boneRelics());
        ravenousFeasts = Math.max(0, payload.ravenousFeasts());
        wightEssence = Math.max(0, payload.wightEssence());
        damageEndured = Math.max(0, payload.damageEndured());
        armoredDamageEndured = Math.max(0, payload.armoredDamageEndured());
        momentumKills = Math.max(0, payload.momentumKills());
        voidTicks = Math.max(0, payload.voidTicks());
        necromanticAuthority = Math.max(0, payload.necromanticAuthority());
        condensedSouls = Math.max(0, payload.condensedSouls());

        zombieKills = Math.max(0, payload.zombieKills());
        skeletonKills = Math.max(0, payload.skeletonKills());
        phantomKills = Math.max(0, payload.phantomKills());
        knightKills = Math.max(0, payload.knightKills());
        daemonKills = Math.max(0, payload.daemonKills());
        spiritKills = Math.max(0, payload.spiritKills());
        preyKills = Math.max(0, payload.preyKills());
        highEpKills = Math.max(0, payload.highEpKills());
        otherworlderKills = Math.max(0, payload.otherworlderKills());
        vanguardMarks = Math.max(0, payload.vanguardMarks());
        fortressGuards = Math.max(0, payload.fortressGuards());
        soulSeizures = Math.max(0, payload.soulSeizures());
    }

    /**
     * Same overwrite-and-clamp pattern for the dragon group; the undead fields keep their last
     * values.
     */
    public static void update(OverlordDragonDataSyncPayload payload) {
        dragon = payload.dragon();
        dragonBreathKills = Math.max(0, payload.breathKills());
        dragonSkyTicks = Math.max(0, payload.skyTicks());
        dragonTreasureAbsorbed = Math.max(0, payload.treasureAbsorbed());

        dragonDragonKills = Math.max(0, payload.dragonKills());
        dragonHighEpKills = Math.max(0, payload.highEpKills());
        dragonUndeadKills = Math.max(0, payload.undeadKills());
        dragonSoulsDevoured = Math.max(0, payload.soulsDevoured());
        dragonDamageEndured = Math.max(0, payload.damageEndured());
        dragonDominionTrials = Math.max(0, payload.dominionTrials());
        dragonBloodRites = Math.max(0, payload.bloodRites());
        dragonCalamityRuptures = Math.max(0, payload.calamityRuptures());
        dragonHeavenlyAscent = Math.max(0, payload.heavenlyAscent());
        dragonHeavenlyDominions = Math.max(0, payload.heavenlyDominions());
        dragonWildCasts = Math.max(0, payload.wildCasts());
        dragonPrimordialRewrites = Math.max(0, payload.primordialRewrites());
    }

    /**
     * These getters return the cached values with no network or storage lookup, so they are cheap
     * to call often.
     */
    public static boolean isUndead() {
        return undead;
    }

    public static int getGraveFlesh() {
        return graveFlesh;
    }

    public static int getBoneRelics() {
        return boneRelics;
    }

    public static int getRavenousFeasts() {
        return ravenousFeasts;
    }

    public static int getWightEssence() {
        return wightEssence;
    }

    public static int getDamageEndured() {
        return damageEndured;
    }

    public static int getArmoredDamageEndured() {
        return armoredDamageEndured;
    }

    public static int getMomentumKills() {
        return momentumKills;
    }

    public static int getVoidTicks() {
        return voidTicks;
    }

    public static int getNecromanticAuthority() {
        return necromanticAuthority;
    }

    public static int getCondensedSouls() {
        return condensedSouls;
    }

    public static int getZombieKills() {
        return zombieKills;
    }

    public static int getSkeletonKills() {
        return skeletonKills;
    }

    public static int getPhantomKills() {
        return phantomKills;
    }

    public static int getKnightKills() {
        return knightKills;
    }

    public static int getDaemonKills() {
        return daemonKills;
    }

    public static int getSpiritKills() {
        return spiritKills;
    }

    public static int getPreyKills() {
        return preyKills;
    }

    public static int getHighEpKills() {
        return highEpKills;
    }

    public static int getOtherworlderKills() {
        return otherworlderKills;
    }

    public static int getVanguardMarks() {
        return vanguardMarks;
    }

    public static int getFortressGuards() {
        return fortressGuards;
    }

    public static int getSoulSeizures() {
        return soulSeizures;
    }

    /**
     * The dragon getters follow the same pattern and read only fields set by the dragon update.
     */
    public static boolean isDragon() {
        return dragon;
    }

    public static int getDragonBreathKills() {
        return dragonBreathKills;
    }

    public static int getDragonSkyTicks() {
        return dragonSkyTicks;
    }

    public static int getDragonTreasureAbsorbed() {
        return dragonTreasureAbsorbed;
    }

    public static int getDragonDragonKills() {
        return dragonDragonKills;
    }

    public static int getDragonHighEpKills() {
        return dragonHighEpKills;
    }

    public static int getDragonUndeadKills() {
        return dragonUndeadKills;
    }

    public static int getDragonSoulsDevoured() {
        return dragonSoulsDevoured;
    }

    public static int getDragonDamageEndured() {
        return dragonDamageEndured;
    }

    public static int getDragonDominionTrials() {
        return dragonDominionTrials;
    }

    public static int getDragonBloodRites() {
        return dragonBloodRites;
    }

    public static int getDragonCalamityRuptures() {
        return dragonCalamityRuptures;
    }

    public static int getDragonHeavenlyAscent() {
        return dragonHeavenlyAscent;
    }

    public static int getDragonHeavenlyDominions() {
        return dragonHeavenlyDominions;
    }

    public static int getDragonWildCasts() {
        return dragonWildCasts;
    }

    public static int getDragonPrimordialRewrites() {
        return dragonPrimordialRewrites;
    }
}
