// Stand-in for Minecraft 1.21.1: the player controlled by this client, living in a ClientLevel.
package net.minecraft.client.player;

import dev.architectury.networking.NetworkManager;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** In single player this is the server player seen from the client: each tick it takes that player's position,
     *  rotation and motion, as the connection's updates do. */
    @Override
    public void tick() {
        super.tick();
        ServerPlayer server = NetworkManager.getIntegratedServerPlayer();
        if (server != null) {
            moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
            setDeltaMovement(server.getDeltaMovement());
        }
    }
}
