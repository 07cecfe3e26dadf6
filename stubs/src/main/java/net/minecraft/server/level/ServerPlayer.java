// Stand-in for Minecraft 1.21.1: a player on the server, with its server, connection and level changes.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        BlockPos spawn = level.getSharedSpawnPos();
        moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        connection.teleport(x, y, z, getYRot(), getXRot());
    }

    /** Moves the player, into another level when it differs from the current one. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yaw, float pitch) {
        if (newLevel != level()) {
            serverLevel().removeEntity(this);
            setLevel(newLevel);
            newLevel.addFreshEntity(this);
        }
        connection.teleport(x, y, z, yaw, pitch);
    }

    /** Copies what survives a respawn: the game mode and NeoForge's "PlayerPersisted" data (everything else too when keepEverything). */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        setGameMode(that.getGameMode());
        if (that.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, that.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        }
        if (keepEverything) {
            setHealth(that.getHealth());
            foodData = that.getFoodData();
        }
    }
}
