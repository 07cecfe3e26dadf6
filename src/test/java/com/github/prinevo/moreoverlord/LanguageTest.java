/*
 * Checks that the mod's player-facing text resolves to English through the loaded language table.
 * One test gives a player a dragon race in a new world and reads the chat message sent after one
 * tick, then the one sent after a wild magic cast it cannot pay for. The other test collects the
 * translation key of every skill name, mode name, race name and item description in the mod's
 * namespace, and checks both how many there are and that each has an entry.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.registry.magic.OverlordWildMagics;
import com.github.prinevo.moreoverlord.registry.races.OverlordDragonRaces;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillActivation;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LanguageTest {
    @Test
    void wildMagicMessagesReadAsEnglishWithTheirArguments() {
        ModFixture.World world = ModFixture.world();
        ServerPlayer player = world.player();
        // The assertion below expects one server tick after the race change to have sent the
        // awakening message.
        ModFixture.race(player, OverlordDragonRaces.PLATINUM_DRAGON_LORD.get());
        world.tick(1);
        assertEquals("Wild Magic awakened.", player.receivedMessages.getLast().getString());
        // Without the 80 visible souls (80 000 stored) it costs, the cast names both amounts.
        ManasSkillInstance law = ModFixture.skill(player, OverlordWildMagics.OLD_WORLD_COOLDOWNS);
        SkillActivation.press(player, law, 0, 0);
        // getLast reads only the newest message, so this also shows that the failed press sent its
        // own message after the awakening one.
        assertEquals("Not enough souls: need 80 visible (80000 stored).", player.receivedMessages.getLast().getString());
    }

    @Test
    void everyNameTheHostBuildsFromTheModsIdsHasAnEntry() {
        ModFixture.mod();
        List<MutableComponent> names = new ArrayList<>();
        for (ManasSkill skill : SkillRegistry.SKILLS) {
            // The skill registry also holds other namespaces' skills, so only the mod's own are
            // collected.
            if (!skill.getRegistryName().getNamespace().equals(TensuraMoreOverlord.MOD_ID)) continue;
            ManasSkillInstance instance = skill.createDefaultInstance();
            names.add(skill.getName());
            // Modes run from 0 to getModes minus 1, and each gets its own name from
            // Skill.getModeName, so every mod skill is expected to be a Skill.
            for (int mode = 0; mode < skill.getModes(instance); mode++) names.add(((Skill) skill).getModeName(instance, mode));
        }
        for (ManasRace race : RaceRegistry.RACES) {
            if (race.getRegistryName().getNamespace().equals(TensuraMoreOverlord.MOD_ID)) names.add(race.getName());
        }
        // getKey reads the translation key of each name. The result is copied into an ArrayList
        // because the list from toList is unmodifiable and the item keys are appended next.
        List<String> keys = new ArrayList<>(names.stream().map(MutableComponent::getKey).toList());
        BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(TensuraMoreOverlord.MOD_ID))
                .forEach(id -> keys.add(BuiltInRegistries.ITEM.get(id).getDescriptionId()));
        // 21 skill names, 27 intrinsic and 9 magic modes, 26 races, 3 items.
        assertEquals(21 + 36 + 26 + 3, keys.size());
        // The key is passed as the failure message, so a failing run names the missing entry.
        for (String key : keys) assertTrue(Language.getInstance().has(key), key);
    }
}
