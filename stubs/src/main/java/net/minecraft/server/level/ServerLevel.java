// Stand-in for Minecraft 1.21.1: a server-side level (its server's game rules, spawn point, particle bursts recorded for tests).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    /** Every sendParticles call on this level, oldest first. */
    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    /** Records the burst; returns how many players are within 32 blocks of it (those the game would send it to). */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        sentParticles.add(new SentParticles(options, x, y, z, count, xOffset, yOffset, zOffset, speed));
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) {
                sent++;
            }
        }
        return sent;
    }

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count,
                                double xOffset, double yOffset, double zOffset, double speed) {
    }
}
