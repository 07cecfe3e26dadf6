// Stand-in for ManasCore: per-entity race storage, kept in a weak map keyed by the entity.
package io.github.manasmods.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.Races;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public final class RaceStorage implements Races {
    private static final Map<LivingEntity, RaceStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private final WeakReference<LivingEntity> owner;
    @Nullable
    private ManasRaceInstance race;

    private RaceStorage(LivingEntity owner) {
        this.owner = new WeakReference<>(owner);
    }

    public static RaceStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, RaceStorage::new);
    }

    @Nullable
    public static RaceStorage peek(LivingEntity entity) {
        return STORAGES.get(entity);
    }

    /** Moves the race of an old entity (e.g. a player before respawn) to its replacement. */
    public static void copy(LivingEntity from, LivingEntity to) {
        RaceStorage source = peek(from);
        if (source == null) return;
        RaceStorage target = of(to);
        target.race = source.race;
        target.markDirty();
    }

    @Override
    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    @Override
    public boolean setRace(ManasRace newRace, boolean evolution) {
        LivingEntity entity = owner.get();
        if (entity == null) return false;
        ManasRaceInstance old = race;
        if (old != null) old.getRace().onRaceRemoved(old, entity);
        ManasRaceInstance instance = newRace.createDefaultInstance();
        race = instance;
        newRace.onRaceSet(instance, entity);
        markDirty();
        return true;
    }

    @Override
    public boolean evolveRace(ManasRace target) {
        LivingEntity entity = owner.get();
        ManasRaceInstance current = race;
        if (entity == null || current == null) return false;
        if (!current.getRace().getNextEvolutions(current, entity).contains(target)) return false;
        if (target.getEvolutionProgress(current, entity) < 1.0F) return false;
        return setRace(target, true);
    }

    /**
     * markDirty does nothing in this stub, so race changes are not synced to clients, whereas
     * ManasCore's storage uses it to flag the data for syncing.
     */
    @Override
    public void markDirty() {
    }
}
