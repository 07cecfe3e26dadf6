/*
 * Checks what loading the mod leaves behind: the counts of its races, skills and items, its four
 * network payload types, and its four TOML config files. It also checks that editing one of those
 * files changes a race given afterwards, that the undead race appears once in each reincarnation
 * list, and which items go into which creative tabs. Each test first calls ModFixture.mod() so
 * that registries and configs are filled before they are read, and countOwn narrows a registry's
 * ids to the mod's namespace.
 */
package com.github.prinevo.moreoverlord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.prinevo.moreoverlord.config.OverlordConfigInjector;
import com.github.prinevo.moreoverlord.config.OverlordRaceConfig;
import com.github.prinevo.moreoverlord.registry.items.OverlordItems;
import com.github.prinevo.moreoverlord.registry.races.OverlordRaces;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import dev.architectury.networking.NetworkManager;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;

class LoadingTest {
    private static long countOwn(Set<ResourceLocation> ids) {
        // Shared registries also hold other mods' ids, so only ids in the mod's namespace are
        // counted. An empty set gives 0.
        return ids.stream().filter(id -> id.getNamespace().equals(TensuraMoreOverlord.MOD_ID)).count();
    }

    @Test
    void modLoadRegistersEverything() {
        StandInLoader.LoadedMod mod = ModFixture.mod();
        assertTrue(mod.instance() instanceof TensuraMoreOverlord);
        assertEquals(26, countOwn(RaceRegistry.RACES.getIds()));
        // 12 intrinsic skills, 5 soul and 4 wild magics share the skill registry.
        assertEquals(21, countOwn(SkillRegistry.SKILLS.getIds()));
        assertEquals(3, BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(TensuraMoreOverlord.MOD_ID)).count());
        // Payload ids are compared by path as a set, so order does not matter, but a missing or
        // extra channel fails.
        assertEquals(Set.of("undead_data_sync", "soul_magic_vfx", "grasp_heart_effect", "dragon_data_sync"),
                NetworkManager.registeredTypes().stream().filter(id -> id.getNamespace().equals(TensuraMoreOverlord.MOD_ID))
                        .map(ResourceLocation::getPath).collect(Collectors.toSet()));
    }

    @Test
    void configFilesAreWrittenAndAnEditChangesPlay() throws Exception {
        StandInLoader.LoadedMod mod = ModFixture.mod();
        // The file names are sorted so the comparison does not depend on the order the configs
        // were registered in.
        List<String> names = mod.configFiles().stream().map(p -> p.getFileName().toString()).sorted().toList();
        assertEquals(List.of("tensuramoreoverlord-dragon-races.toml", "tensuramoreoverlord-races.toml",
                "tensuramoreoverlord-soul-magic.toml", "tensuramoreoverlord-wild-magic.toml"), names);
        assertTrue(OverlordRaceConfig.SPEC.isLoaded());
        // An edited value changes play: the undead race given afterwards has the edited max health.
        ModFixture.withConfig("tensuramoreoverlord-races.toml", t -> t.replaceFirst("(?s)(?<undead>\\[races\\.undead\\.attributes].*?maxHealth = )[0-9.]+", "${undead}123.0"), () -> {
            ServerPlayer p = ModFixture.world().player();
            // The race is given inside the body, after the reload, so it is built from the edited
            // value.
            ModFixture.race(p, OverlordRaces.UNDEAD.get());
            assertEquals(123.0F, p.getMaxHealth());
        });
    }

    @Test
    void undeadIsAddedToTheReincarnationListsOnce() throws Exception {
        ModFixture.mod();
        ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        // The saved file holds the race once in each list.
        JsonObject races = JsonParser.parseString(Files.readString(ConfigRegistry.getPath(config))).getAsJsonObject().getAsJsonObject("Races");
        for (String list : List.of("startingRaces", "randomRaces", "reincarnationRaces", "reincarnationRacesMastered")) {
            // A frequency of exactly 1 fails both when the race is missing and when it is
            // duplicated.
            assertEquals(1, Collections.frequency(races.getAsJsonArray(list).asList(), new JsonPrimitive("tensuramoreoverlord:undead")));
        }
        int before = config.Races.startingRaces.size();
        // Running the injector a second time must leave the list size unchanged, so it does not
        // add the race again.
        OverlordConfigInjector.addToReincarnationConfig();
        assertEquals(before, config.Races.startingRaces.size());
    }

    @Test
    void creativeTabsGetTheItems() {
        StandInLoader.LoadedMod mod = ModFixture.mod();
        // Lists are compared in order, so this checks both which items are in each tab and the
        // order they were added.
        assertEquals(List.of(OverlordItems.ANCIENT_BONE_RELIC.get(), OverlordItems.CONDENSED_DEATH_SOUL.get()),
                mod.creativeTabs().get(CreativeModeTabs.INGREDIENTS).stream().map(ItemStack::getItem).toList());
        assertEquals(List.of(OverlordItems.AINZ_STAFF.get()),
                mod.creativeTabs().get(CreativeModeTabs.COMBAT).stream().map(ItemStack::getItem).toList());
    }
}
