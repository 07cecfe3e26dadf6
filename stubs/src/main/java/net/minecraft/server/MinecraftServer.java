// Stand-in for Minecraft 1.21.1: the integrated server (overworld, nether and end levels, a task queue, log-in/respawn/log-out of players).
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final GameRules gameRules = new GameRules();
    private int tickCount;

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    /** Queues work; it runs at the start of the next tick(). */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    /** One server tick: the tasks queued before it, then every level's tick. */
    public void tick() {
        List<Runnable> tasks = new ArrayList<>();
        for (Runnable task; (task = pendingTasks.poll()) != null; ) {
            tasks.add(task);
        }
        tasks.forEach(Runnable::run);
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }

    /** Logs a player in: it joins its level and PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: PlayerLoggedOutEvent is posted and it leaves its level. */
    public void removePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** Respawns a (dead) player: a new ServerPlayer at the level's spawn takes its place; PlayerEvent.Clone(new, old, true) is posted. */
    public ServerPlayer respawn(ServerPlayer oldPlayer) {
        ServerLevel level = oldPlayer.serverLevel();
        level.removeEntity(oldPlayer);
        oldPlayer.remove(Entity.RemovalReason.DISCARDED);
        ServerPlayer newPlayer = new ServerPlayer(this, level, oldPlayer.getScoreboardName());
        newPlayer.connection = oldPlayer.connection;
        newPlayer.connection.player = newPlayer;
        newPlayer.restoreFrom(oldPlayer, false);
        newPlayer.setId(oldPlayer.getId());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(newPlayer, oldPlayer, true));
        level.addFreshEntity(newPlayer);
        return newPlayer;
    }
}
