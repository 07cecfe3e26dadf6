// Stand-in for ManasCore: an entity's current race with its own tag.
package io.github.manasmods.manascore.race.api;

import io.github.manasmods.manascore.race.impl.RaceRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class ManasRaceInstance {
    private final ManasRace race;
    @Nullable
    private CompoundTag tag;
    private boolean dirty;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    @Nullable
    public ResourceLocation getRaceId() {
        return RaceRegistry.RACES.getId(race);
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
        markDirty();
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    @Override
    public String toString() {
        return "ManasRaceInstance[" + race + "]";
    }
}
