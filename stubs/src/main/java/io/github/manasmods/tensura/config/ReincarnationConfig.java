// Stand-in for Tensura: the reincarnation config (file tensura/reincarnation) with the race lists offered to players.
package io.github.manasmods.tensura.config;

import io.github.manasmods.manascore.config.api.ManasConfig;
import java.util.ArrayList;
import java.util.List;

public class ReincarnationConfig extends ManasConfig {
    public Races Races = new Races();

    @Override
    public String getFileName() {
        return "tensura/reincarnation";
    }

    public static class Races {
        public List<String> startingRaces = new ArrayList<>(List.of("tensura:human", "tensura:goblin"));
        public List<String> randomRaces = new ArrayList<>(List.of("tensura:human", "tensura:goblin", "tensura:slime"));
        public List<String> reincarnationRaces = new ArrayList<>(List.of("tensura:human", "tensura:slime"));
        public List<String> reincarnationRacesMastered = new ArrayList<>(List.of("tensura:human", "tensura:slime", "tensura:spirit"));
    }
}
