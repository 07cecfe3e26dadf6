// Stand-in for NeoForge/FML: the start command; loads the mod with StandInLoader, then plays one short single-player
// session on the stand-in host and prints what it did.
package net.neoforged.fml.loading;

import dev.architectury.networking.NetworkManager;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * Unlike a NeoForge client launch, no game window or saved world is opened; one scripted session
 * runs in-process and its results are printed.
 */
public final class StandInLauncher {
    private StandInLauncher() {
    }

    public static void main(String[] args) throws Exception {
        StandInLoader.LoadedMod mod = StandInLoader.load();
        String modId = mod.info().modId();
        System.out.println("Loaded " + modId + " " + mod.info().version() + " (" + mod.instance().getClass().getName() + ")");
        System.out.println("  mixin configs: " + mod.info().mixinConfigs());
        System.out.println("  event subscribers: " + mod.subscribers());
        System.out.println("  races: " + count(RaceRegistry.RACES.getIds(), modId) + ", skills and magic: "
                + count(SkillRegistry.SKILLS.getIds(), modId) + ", items: " + count(BuiltInRegistries.ITEM.keySet(), modId));
        System.out.println("  payloads: " + NetworkManager.registeredTypes().stream().filter(id -> id.getNamespace().equals(modId)).toList());
        mod.configFiles().forEach(file -> System.out.println("  config file: " + file.toAbsolutePath()));
        mod.creativeTabs().forEach((tab, stacks) -> System.out.println("  creative tab " + tab.location() + ": "
                + stacks.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList()));

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = joinSinglePlayer(server, "Player");
        Minecraft client = Minecraft.getInstance();
        // A stone floor under the spawn point.
        for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-8, -1, -8), player.blockPosition().offset(8, -1, 8))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        System.out.println("Session: Player logged in at " + player.position());

        // Tensura's reincarnation: the player starts as a race of the starting list (the loaded mod's first one).
        ReincarnationConfig reincarnation = ConfigRegistry.getConfig(ReincarnationConfig.class);
        String raceId = reincarnation.Races.startingRaces.stream().filter(id -> id.startsWith(modId + ":")).findFirst()
                .orElse(reincarnation.Races.startingRaces.getFirst());
        ManasRace race = RaceRegistry.RACES.get(ResourceLocation.parse(raceId));
        RaceAPI.getRaceFrom(player).setRace(race, false);
        System.out.println("  reincarnated as " + raceId + ": health " + player.getHealth() + "/" + player.getMaxHealth()
                + ", skills " + skills(SkillAPI.getSkillsFrom(player).getLearnedSkills()));

        Mob zombie = new Mob(EntityType.ZOMBIE, level);
        zombie.moveTo(player.getX() + 1.5D, player.getY(), player.getZ());
        level.addFreshEntity(zombie);
        float before = player.getHealth();
        player.hurt(level.damageSources().mobAttack(zombie), 4.0F);
        System.out.println("  a zombie hits the player for 4: health " + before + " -> " + player.getHealth());
        zombie.hurt(level.damageSources().playerAttack(player), 1000.0F);
        System.out.println("  the player kills the zombie: zombie alive " + zombie.isAlive());
        for (int i = 0; i < 40; i++) {
            server.tick();
            client.tick();
        }
        System.out.println("  after 40 ticks: persistent data " + player.getPersistentData());
        ServerPlayer respawned = server.respawn(player);
        System.out.println("  respawned: persistent data " + respawned.getPersistentData());
        System.out.println("  client player data " + client.player.getPersistentData());
        // Minecraft's ServerPlayer has no receivedMessages list; it sends chat over its connection
        // instead of keeping it.
        for (Component message : respawned.receivedMessages) {
            System.out.println("  message: " + message.getString());
        }
        server.removePlayer(respawned);
        System.out.println("Session over.");
    }

    /** Single player: the client's level and local player, and the server player it is connected as, logged in. */
    public static ServerPlayer joinSinglePlayer(MinecraftServer server, String name) {
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level, name);
        client.level.addEntity(client.player);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        NetworkManager.setIntegratedServerPlayer(player);
        // Minecraft adds players through PlayerList.placeNewPlayer with a network connection and
        // cookie; here the server takes the player directly, with no connection.
        server.placeNewPlayer(player);
        return player;
    }

    private static long count(Collection<ResourceLocation> ids, String namespace) {
        return ids.stream().filter(id -> id.getNamespace().equals(namespace)).count();
    }

    private static String skills(Collection<ManasSkillInstance> instances) {
        return instances.stream().map(instance -> instance.getSkillId().toString()).toList().toString();
    }
}
