/*
 * Registers the four server-to-client payloads with ManasCore's NetworkUtils, pairing each type id
 * with its stream codec and a handler lambda. Each lambda only forwards to the payload's handle
 * method, which does the client-side queueing; two of them call an instance method and two call a
 * static one.
 */
package com.github.prinevo.moreoverlord.net;

import com.github.prinevo.moreoverlord.net.msg.GraspHeartEffectPayload;
import com.github.prinevo.moreoverlord.net.msg.OverlordDragonDataSyncPayload;
import com.github.prinevo.moreoverlord.net.msg.OverlordUndeadDataSyncPayload;
import com.github.prinevo.moreoverlord.net.msg.SoulMagicVfxPayload;

import io.github.manasmods.manascore.network.api.util.NetworkUtils;

public final class ModPayloads {
    private ModPayloads() {}

    public static void init() {
        // A payload whose type is not registered here cannot be decoded on arrival, so a new
        // payload record needs its own call in this method.
        NetworkUtils.registerS2CPayload(
                OverlordUndeadDataSyncPayload.TYPE,
                OverlordUndeadDataSyncPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context)
        );
        NetworkUtils.registerS2CPayload(
                SoulMagicVfxPayload.TYPE,
                SoulMagicVfxPayload.STREAM_CODEC,
                (payload, context) -> SoulMagicVfxPayload.handle(payload, context)
        );
        NetworkUtils.registerS2CPayload(
                GraspHeartEffectPayload.TYPE,
                GraspHeartEffectPayload.STREAM_CODEC,
                (payload, context) -> GraspHeartEffectPayload.handle(payload, context)
        );
        NetworkUtils.registerS2CPayload(
                OverlordDragonDataSyncPayload.TYPE,
                OverlordDragonDataSyncPayload.STREAM_CODEC,
                (payload, context) -> payload.handle(context)
        );
    }
}
