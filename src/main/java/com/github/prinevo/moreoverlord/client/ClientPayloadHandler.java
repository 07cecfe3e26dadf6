/*
 * Applies decoded network payloads on the client. The two sync payloads refresh the
 * OverlordClientData cache and then, if a local player exists, store the payload's tag form on
 * that player through the matching data class. The visual effect payloads are passed field by
 * field to the client effect classes.
 */
package com.github.prinevo.moreoverlord.client;

import com.github.prinevo.moreoverlord.client.fx.GraspHeartClientEffects;
import com.github.prinevo.moreoverlord.client.fx.SoulMagicVfxClient;
import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.handler.OverlordUndeadData;
import com.github.prinevo.moreoverlord.net.msg.GraspHeartEffectPayload;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.net.msg.OverlordUndeadDataSyncPayload;
import com.github.prinevo.moreoverlord.net.msg.SoulMagicVfxPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    public static void overlordUndeadDataSync(OverlordUndeadDataSyncPayload payload) {
        // The cache is updated before the player check, so values that arrive while there is no
        // local player are still kept for readers of OverlordClientData.
        OverlordClientData.update(payload);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        OverlordUndeadData.setClientSyncedRoot(player, payload.undead(), payload.toTag());
    }

    public static void overlordDragonDataSync(OverlordDragonDataSyncPayload payload) {
        OverlordClientData.update(payload);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Same order as the undead sync: the cache first, then the per-player root only when a
        // local player is present.
        OverlordDragonData.setClientSyncedRoot(player, payload.dragon(), payload.toTag());
    }

    public static void soulMagicVfx(SoulMagicVfxPayload payload) {
        SoulMagicVfxClient.spawn(payload.casterId(), payload.spell(), payload.x(), payload.y(), payload.z(), payload.radius(), payload.seed(), payload.durationTicks(), payload.releaseTick());
    }

    public static void graspHeartEffect(GraspHeartEffectPayload payload) {
        GraspHeartClientEffects.enable(payload.duration(), payload.strength());
    }
}
