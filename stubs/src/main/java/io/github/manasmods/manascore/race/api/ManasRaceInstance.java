// Stand-in for ManasCore: an entity's current race with its own tag.
package io.github.manasmods.manascore.race.api;

public class ManasRaceInstance {
    private final ManasRace race;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    @Override
    public String toString() {
        return "ManasRaceInstance[" + race + "]";
    }
}
