// Stand-in for ManasCore: an entity's race storage.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;

public interface Races {
    Optional<ManasRaceInstance> getRace();

    boolean setRace(ManasRace race, boolean evolution);

    boolean evolveRace(ManasRace target);

    void markDirty();
}
