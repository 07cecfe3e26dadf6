/*
 * Forwards each decoded payload to ClientPayloadHandler, but only when the game runs on the client
 * distribution, so a dedicated server never touches the client handler class. The payloads' handle
 * methods reach these methods through the client thread queue.
 */
package com.github.prinevo.moreoverlord.net.client;

import com.github.prinevo.moreoverlord.client.ClientPayloadHandler;
import com.github.prinevo.moreoverlord.net.msg.GraspHeartEffectPayload;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.net.msg.OverlordUndeadDataSyncPayload;
import com.github.prinevo.moreoverlord.net.msg.SoulMagicVfxPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class ClientPayloadExecutor {
    private ClientPayloadExecutor() {}

    public static void overlordUndeadDataSync(OverlordUndeadDataSyncPayload payload) {
        // The same distribution check guards every method here; moving the ClientPayloadHandler
        // call outside it would reference client code from a server-side run.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientPayloadHandler.overlordUndeadDataSync(payload);
        }
    }

    public static void overlordDragonDataSync(OverlordDragonDataSyncPayload payload) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientPayloadHandler.overlordDragonDataSync(payload);
        }
    }

    public static void soulMagicVfx(SoulMagicVfxPayload payload) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientPayloadHandler.soulMagicVfx(payload);
        }
    }

    public static void graspHeartEffect(GraspHeartEffectPayload payload) {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientPayloadHandler.graspHeartEffect(payload);
        }
    }
}
