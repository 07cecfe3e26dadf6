/*
 * Checks dragon race evolution with TOML overrides applied through set. It covers requirement
 * weights, per-requirement progress, the weighted total that gates evolveRace, health and skills
 * taken from the new race, and which races may follow. The young dragon is refused at partial
 * progress and evolves once its counters are raised.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;
import com.github.prinevo.moreoverlord.registry.skills.OverlordDragonSkills;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DragonRaceTest {
    /**
     * Replaces the first number after "key = " inside the named TOML section. The lazy [^\[]*?
     * cannot cross a '[', so the match stays before the next section header, and dots in the
     * section name are escaped so they match literally. For example, set(t, "dragon_system",
     * "scaleMagicReduction", "0.95") rewrites only that value under [dragon_system]. With no
     * match, replaceFirst returns the text unchanged.
     */
    static String set(String toml, String section, String key, String value) {
        return toml.replaceFirst("(\\[" + section.replace(".", "\\.") + "\\][^\\[]*?" + key + " = )[-0-9.]+", "$1" + value);
    }

    /**
     * Reads the weighted requirements the target race sets for the player's current race instance;
     * the cast requires the target to be a DefaultRace.
     */
    private static Map<EvolutionRequirement, Float> requirements(ManasRace race, ServerPlayer player) {
        ManasRaceInstance current = RaceAPI.getRaceFrom(player).getRace().orElseThrow();
        return ((DefaultRace) race).getEvolutionRequirements(current, player);
    }

    @Test
    void youngDragonEvolvesOnceItsCountersAreMet() throws Exception {
        // The ancient dragon's max health is written as 345.0 so the evolved body can be checked
        // against it.
        ModFixture.withConfig("tensuramoreoverlord-dragon-races.toml",
                t -> set(t, "dragon_races.ancient_dragon", "maxHealth", "345.0"), () -> {
            ServerPlayer player = ModFixture.world().player();
            Races races = RaceAPI.getRaceFrom(player);
            races.setRace(OverlordDragonRaces.YOUNG_DRAGON.get(), false);
            ManasRace ancient = OverlordDragonRaces.ANCIENT_DRAGON.get();
            // Young dragon EP from its TOML ranges: 72500 + 92500 = 165000 of the 550000 needed.
            assertEquals(165_000, EnergyHelper.getMaxEP(player), 1e-6);
            for (int i = 0; i < 7; i++) {
                OverlordDragonData.addBreathKill(player);
            }
            OverlordDragonData.addTreasureAbsorbed(player, 32);
            TensuraStorages.getExistenceFrom(player).setSoulPoints(70_000);
            Map<EvolutionRequirement, Float> reqs = requirements(ancient, player);
            // The four weights come in order as 35, 30, 20 and 15, summing to 100.
            assertEquals(List.of(35F, 30F, 20F, 15F), List.copyOf(reqs.values()));
            // skip(1) picks the second entry, the breath-kill requirement; its text arguments are
            // the current count and the target.
            MutableComponent breath = (MutableComponent) reqs.keySet().stream().skip(1).findFirst().orElseThrow()
                    .getRequirementComponent(races.getRace().orElseThrow(), player);
            assertArrayEquals(new Object[] {7, 35}, breath.getArgs());
            // 0.35*0.3 + 0.30*0.2 + 0.20*0.5 + 0.15*1
            assertEquals(0.415F, ancient.getEvolutionProgress(races.getRace().orElseThrow(), player), 1e-5);
            // At 0.415 of the whole, evolution is refused.
            assertFalse(races.evolveRace(ancient));

            // 28 more breath kills bring the count to the target of 35, and treasure goes from 32
            // to 72.
            for (int i = 0; i < 28; i++) {
                OverlordDragonData.addBreathKill(player);
            }
            OverlordDragonData.addTreasureAbsorbed(player, 40);
            // Raising max magicule lifts the EP part toward the 550000 needed.
            EnergyHelper.setMaxMagicule(player, 500_000);
            assertTrue(races.evolveRace(ancient));
            assertEquals(ancient, races.getRace().orElseThrow().getRace());
            // Health comes from the 345.0 written into the TOML above.
            assertEquals(345.0F, player.getMaxHealth());
            assertTrue(SkillAPI.getSkillsFrom(player).getSkill(OverlordDragonSkills.DRAGON_BODY.get()).isPresent());

            // The ancient dragon branches into the four lords only; lords end the line.
            List<ManasRace> lords = ancient.getNextEvolutions(races.getRace().orElseThrow(), player);
            assertEquals(List.of(OverlordDragonRaces.PLATINUM_DRAGON_LORD.get(), OverlordDragonRaces.VAMPIRIC_DRAGON_LORD.get(),
                    OverlordDragonRaces.CATASTROPHE_DRAGON_LORD.get(), OverlordDragonRaces.HEAVENLY_DRAGON_LORD.get()), lords);
            assertFalse(races.evolveRace(OverlordDragonRaces.YOUNG_DRAGON.get()));
            // evolveRace grants neither the young dragon nor this lord here; setRace below forces
            // the lord instead.
            assertFalse(races.evolveRace(OverlordDragonRaces.CATASTROPHE_DRAGON_LORD.get()));
            races.setRace(OverlordDragonRaces.CATASTROPHE_DRAGON_LORD.get(), true);
            // Becoming the lord grants that lord's own skill.
            assertTrue(SkillAPI.getSkillsFrom(player).getSkill(OverlordDragonSkills.CATASTROPHE_DRAGON_LORD.get()).isPresent());
            // A lord has no next evolutions.
            assertEquals(List.of(), races.getRace().orElseThrow().getRace().getNextEvolutions(races.getRace().orElseThrow(), player));
        });
    }

    @Test
    void requirementWeightsDropAZeroEpAndCapCounters() throws Exception {
        // Zeroes the vampiric dragon lord's EP requirement for this test only.
        ModFixture.withConfig("tensuramoreoverlord-dragon-races.toml",
                t -> set(t, "dragon_races.vampiric_dragon_lord", "epRequirement", "0.0"), () -> {
            ServerPlayer player = ModFixture.world().player();
            ModFixture.race(player, OverlordDragonRaces.ANCIENT_DRAGON.get());
            // Without the EP entry the 20/25/20/15 weights are scaled to 100: 25, 31.25, 25 and the rest.
            Map<EvolutionRequirement, Float> reqs = requirements(OverlordDragonRaces.VAMPIRIC_DRAGON_LORD.get(), player);
            // 20/80, 25/80, 20/80 and 15/80 of 100 give 25, 31.25, 25 and 18.75.
            assertEquals(List.of(25F, 31.25F, 25F, 18.75F), List.copyOf(reqs.values()));
            OverlordDragonData.addSoulsDevoured(player, 5_000);
            ManasRaceInstance current = RaceAPI.getRaceFrom(player).getRace().orElseThrow();
            // 5000 devoured souls fill the second requirement, which is capped at 1.0.
            assertEquals(1.0F, reqs.keySet().stream().skip(1).findFirst().orElseThrow().getProgress(current, player));
            // Only that requirement is met, so the total is 0.3125 x 1.0 = 0.3125.
            assertEquals(0.3125F, OverlordDragonRaces.VAMPIRIC_DRAGON_LORD.get().getEvolutionProgress(current, player), 1e-5);
        });
    }
}
