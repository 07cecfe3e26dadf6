/*
 * Checks the undead evolution tree: how weighted requirements scale and fill, evolving into the
 * zombie race with config-driven attributes, and the tree's parent/child shape. progress reads
 * each requirement's fill for the player's current race in the requirement map's iteration order.
 * The assertions compare these lists by position, so they depend on that order. Real kills come
 * from UndeadPlayTest.kill.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.github.prinevo.moreoverlord.registry.skills.Allskills;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

class UndeadRaceTest {
    /**
     * Throws if the player has no race. The requirement weights are ignored here; only each
     * requirement's progress is kept.
     */
    private static List<Float> progress(DefaultRace target, ServerPlayer p) {
        ManasRaceInstance current = RaceAPI.getRaceFrom(p).getRace().orElseThrow();
        List<Float> list = new ArrayList<>();
        target.getEvolutionRequirements(current, p).forEach((req, weight) -> list.add(req.getProgress(current, p)));
        return list;
    }

    @Test
    void undeadEvolvesToZombieOnceItsWeightedRequirementsAreMet() throws Exception {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        Races races = RaceAPI.getRaceFrom(p);
        races.setRace(OverlordRaces.UNDEAD.get(), false);
        assertTrue(SkillAPI.getSkillsFrom(p).getSkill(Allskills.UNDEAD_BODY.get()).isPresent());
        // Base energy is the middle of the configured ranges: 11,000 magicule + 11,000 aura.
        assertEquals(22_000.0, EnergyHelper.getMaxEP(p), 1e-6);
        DefaultRace zombie = (DefaultRace) OverlordRaces.ZOMBIE.get();
        for (int i = 0; i < 4; i++) {
            UndeadPlayTest.kill(w, p, EntityType.ZOMBIE);
        }
        ManasRaceInstance current = races.getRace().orElseThrow();
        // EP (40) and 8 zombie kills (50) rescaled to shares of 100.
        assertEquals(List.of(40.0F * 100 / 90, 100.0F - 40.0F * 100 / 90),
                new ArrayList<>(zombie.getEvolutionRequirements(current, p).values()));
        // 22,000 EP gives 0.44, which fits a 50,000 EP target. Four of eight zombie kills give
        // 0.5.
        assertEquals(List.of(0.44F, 0.5F), progress(zombie, p));
        assertFalse(races.evolveRace(zombie));

        // The lazy match stays inside the [races.zombie.attributes] section, since it cannot cross
        // a '['. It rewrites only that section's maxHealth to 123.0, and $1 keeps the prefix.
        ModFixture.withConfig("tensuramoreoverlord-races.toml",
                s -> s.replaceFirst("(\\[races\\.zombie\\.attributes\\][^\\[]*?maxHealth = )[0-9.]+", "$1123.0"), () -> {
            for (int i = 0; i < 4; i++) {
                UndeadPlayTest.kill(w, p, EntityType.ZOMBIE);
            }
            // Four more kills make eight. 39,000 magicule plus the 11,000 aura gives 50,000 EP,
            // which fills the EP requirement.
            EnergyHelper.setMaxMagicule(p, 39_000);
            assertEquals(List.of(1.0F, 1.0F), progress(zombie, p));
            assertTrue(races.evolveRace(zombie));
            assertEquals(zombie, races.getRace().orElseThrow().getRace());
            // After evolving, max health comes from the rewritten config and knockback resistance
            // is 0.18. The zombie race also grants self regeneration.
            assertEquals(123.0, p.getMaxHealth(), 1e-6);
            assertEquals(0.18, p.getAttributeBaseValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
            assertTrue(SkillAPI.getSkillsFrom(p).getSkill(CommonSkills.SELF_REGENERATION.get()).isPresent());
        });
    }

    @Test
    void treeMirrorsItselfAndRequirementsCombineAsDocumented() {
        ModFixture.World w = ModFixture.world();
        ServerPlayer p = w.player();
        List<ManasRace> all = List.of(OverlordRaces.UNDEAD.get(), OverlordRaces.ZOMBIE.get(), OverlordRaces.DEATH_WARRIOR.get(),
                OverlordRaces.DOOM_WARRIOR.get(), OverlordRaces.DEATH_KNIGHT.get(), OverlordRaces.DOOM_KNIGHT.get(),
                OverlordRaces.SKELETON.get(), OverlordRaces.SKELETON_WARRIOR.get(), OverlordRaces.HEAVY_SKELETON_WARRIOR.get(),
                OverlordRaces.DEATH_CAVALIER.get(), OverlordRaces.SKELETON_MAGE.get(), OverlordRaces.ELDER_LICH.get(),
                OverlordRaces.OVERLORD.get(), OverlordRaces.GHOUL.get(), OverlordRaces.CORPSE_EATER.get(),
                OverlordRaces.GHOUL_KING.get(), OverlordRaces.WIGHT.get(), OverlordRaces.HIGH_WIGHT.get(), OverlordRaces.WIGHT_LORD.get());
        int links = 0;
        for (ManasRace race : all) {
            ManasRaceInstance instance = race.createDefaultInstance();
            // Each child must list exactly its parent as previous evolution, so no race has two
            // parents.
            List<ManasRace> next = race.getNextEvolutions(instance, p);
            for (ManasRace child : next) {
                assertEquals(List.of(race), child.getPreviousEvolutions(child.createDefaultInstance(), p), child + " <- " + race);
                links++;
            }
            // The default evolution is the first listed child, or null for a race with none.
            assertEquals(next.isEmpty() ? null : next.get(0), race.getDefaultEvolution(instance, p));
            // Undead's requirements are left out of the sum check. Every other race's shares must
            // add to 100 within 1e-3.
            if (race != OverlordRaces.UNDEAD.get()) {
                float total = 0;
                for (float share : ((DefaultRace) race).getEvolutionRequirements(instance, p).values()) {
                    total += share;
                }
                assertEquals(100.0F, total, 1e-3, race.toString());
            }
        }
        // 19 races joined by 18 single-parent links form one tree.
        assertEquals(18, links);

        // Overlord: relics and condensed souls must both be met; the weaker half decides.
        ModFixture.race(p, OverlordRaces.ELDER_LICH.get());
        // Only soul points are set, so positions 1 and 2 show how far 5,000 soul points alone
        // carry each of those requirements: 0 and one half.
        TensuraStorages.getExistenceFrom(p).setSoulPoints(5_000);
        List<Float> overlord = progress((DefaultRace) OverlordRaces.OVERLORD.get(), p);
        assertEquals(0.0F, overlord.get(1));
        assertEquals(0.5F, overlord.get(2));
    }
}
