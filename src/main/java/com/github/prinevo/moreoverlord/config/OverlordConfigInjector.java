/*
 * Adds this mod's race ids to the four race lists of Tensura's reincarnation config and saves the
 * config only when at least one id was new. Each list is copied into an insertion-ordered set, the
 * ids are added, and the lists are written back only if any add succeeded. Any Throwable is logged
 * as a warning instead of propagating.
 */
package com.github.prinevo.moreoverlord.config;

import com.github.prinevo.moreoverlord.TensuraMoreOverlord;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class OverlordConfigInjector {
    private OverlordConfigInjector() {
    }

    /**
     * Race ids appended to every one of the four lists.
     */
    private static final List<String> RACES = List.of(
            "tensuramoreoverlord:undead"
    );

    public static void inject() {
        addToReincarnationConfig();
    }

    public static void addToReincarnationConfig() {
        try {
            final ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
            // With no registered config there is nothing to change.
            if (config == null) {
                return;
            }

            boolean changed = false;

            // LinkedHashSet keeps the existing order, appends new ids at the end and makes add
            // return false for ids already present.
            final LinkedHashSet<String> starting = new LinkedHashSet<>(config.Races.startingRaces);
            final LinkedHashSet<String> random = new LinkedHashSet<>(config.Races.randomRaces);
            final LinkedHashSet<String> reincarnation = new LinkedHashSet<>(config.Races.reincarnationRaces);
            final LinkedHashSet<String> reincarnationMastered = new LinkedHashSet<>(config.Races.reincarnationRacesMastered);

            for (final String race : RACES) {
                // Example: with the race only in startingRaces, the first add returns false and
                // the others return true, so changed becomes true.
                changed |= starting.add(race);
                changed |= random.add(race);
                changed |= reincarnation.add(race);
                changed |= reincarnationMastered.add(race);
            }

            // Skipping the save when nothing was added stops repeated calls from saving again.
            if (!changed) {
                return;
            }

            // The lists are replaced with copies of the sets, so entries that were duplicated
            // before are written once.
            config.Races.startingRaces = new ArrayList<>(starting);
            config.Races.randomRaces = new ArrayList<>(random);
            config.Races.reincarnationRaces = new ArrayList<>(reincarnation);
            config.Races.reincarnationRacesMastered = new ArrayList<>(reincarnationMastered);

            ConfigRegistry.saveAllConfigs();
            TensuraMoreOverlord.LOGGER.info("Injected TensuraMoreOverlord races into Tensura reincarnation race config");
        } catch (final Throwable throwable) {
            TensuraMoreOverlord.LOGGER.warn("Could not inject TensuraMoreOverlord races into reincarnation config", throwable);
        }
    }
}
