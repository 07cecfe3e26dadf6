// Stand-in for ManasCore: base class of races with the set/remove and evolution hooks the race storage calls.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.race.impl.RaceRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class ManasRace {
    public enum Difficulty {
        EASY,
        INTERMEDIATE,
        HARD
    }

    private final Difficulty difficulty;

    public ManasRace(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return RaceRegistry.RACES.getId(this);
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    @Nullable
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        if (id == null) return null;
        return Component.translatable(id.getNamespace() + ".race." + id.getPath());
    }

    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
    }

    public void onRaceRemoved(ManasRaceInstance instance, LivingEntity entity) {
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    /** Progress (0..1) towards this race, judged from the entity's current race instance. */
    public float getEvolutionProgress(ManasRaceInstance current, LivingEntity entity) {
        return 1.0F;
    }

    @Override
    public String toString() {
        ResourceLocation id = getRegistryName();
        return getClass().getSimpleName() + "[" + (id == null ? "unregistered" : id) + "]";
    }
}
