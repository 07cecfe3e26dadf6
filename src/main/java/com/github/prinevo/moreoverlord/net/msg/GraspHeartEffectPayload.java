/*
 * Sends one player a duration in ticks and a strength for the grasp effect, and replays it on the
 * client. send builds the record on the server, encode writes it, the buffer constructor reads it
 * back in the same order, and handle queues it for ClientPayloadExecutor on the client thread.
 */
package com.github.prinevo.moreoverlord.net.msg;

import com.github.prinevo.moreoverlord.net.client.ClientPayloadExecutor;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * 命ノ理合を掴まれた対象へ送る演出指示。
 *
 * サーバーは対象プレイヤーへ「何 tick、どのくらいの強さで演出するか」だけ送る。
 */
public record GraspHeartEffectPayload(int duration, float strength) implements CustomPacketPayload {
    public static final Type<GraspHeartEffectPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "grasp_heart_effect")
    );

    public static final StreamCodec<FriendlyByteBuf, GraspHeartEffectPayload> STREAM_CODEC = CustomPacketPayload.codec(
            GraspHeartEffectPayload::encode,
            GraspHeartEffectPayload::new
    );

    public GraspHeartEffectPayload(FriendlyByteBuf buf) {
        // Reads must match encode: a VarInt duration, then a four-byte float; a duration of 40
        // takes one byte, and 200 takes two.
        this(buf.readVarInt(), buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.duration);
        buf.writeFloat(this.strength);
    }

    public static void handle(GraspHeartEffectPayload payload, NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.CLIENT) {
            context.queue(() -> ClientPayloadExecutor.graspHeartEffect(payload));
        }
    }

    public static void send(LivingEntity target, int duration, float strength) {
        // Only a ServerPlayer has a connection to receive the packet, so a mob target gets nothing
        // sent.
        if (target instanceof ServerPlayer serverPlayer) {
            NetworkManager.sendToPlayer(serverPlayer, new GraspHeartEffectPayload(duration, strength));
        }
    }

    @Override
    public @NotNull Type<GraspHeartEffectPayload> type() {
        return TYPE;
    }
}
