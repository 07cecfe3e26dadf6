/*
 * Tells nearby clients to play a soul-spell effect. send builds one record on the server from the
 * caster's entity id, the spell number, a position, radius, timing values and a random seed, then
 * delivers that same record to each player in range; handle queues it for ClientPayloadExecutor on
 * the client thread.
 */
package com.github.prinevo.moreoverlord.net.msg;

import com.github.prinevo.moreoverlord.net.client.ClientPayloadExecutor;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * 魂系スキルの演出をクライアントで再生させるための S2C ペイロード。
 *
 * 詠唱位置の近くにいるプレイヤーへだけ送られる。
 */
public record SoulMagicVfxPayload(
        int casterId,
        int spell,
        double x,
        double y,
        double z,
        float radius,
        long seed,
        int durationTicks,
        int releaseTick
) implements CustomPacketPayload {
    public static final Type<SoulMagicVfxPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "soul_magic_vfx")
    );

    public static final StreamCodec<FriendlyByteBuf, SoulMagicVfxPayload> STREAM_CODEC = CustomPacketPayload.codec(
            SoulMagicVfxPayload::encode,
            SoulMagicVfxPayload::new
    );

    public SoulMagicVfxPayload(FriendlyByteBuf buf) {
        // Fields use fixed widths, unlike the VarInts in the sync payloads, and are read in
        // encode's order: two ints, three doubles, a float, a long and two ints.
        this(buf.readInt(), buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readLong(), buf.readInt(), buf.readInt());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.casterId);
        buf.writeInt(this.spell);
        buf.writeDouble(this.x);
        buf.writeDouble(this.y);
        buf.writeDouble(this.z);
        buf.writeFloat(this.radius);
        buf.writeLong(this.seed);
        buf.writeInt(this.durationTicks);
        buf.writeInt(this.releaseTick);
    }

    public static void send(ServerLevel level, LivingEntity caster, int spell, Vec3 pos, float radius, int durationTicks, int releaseTick) {
        // The seed is drawn once per cast and shared by every recipient, so all clients get
        // identical values.
        SoulMagicVfxPayload payload = new SoulMagicVfxPayload(caster.getId(), spell, pos.x, pos.y, pos.z, radius, level.random.nextLong(), durationTicks, releaseTick);
        // Range is at least 180 blocks and grows with radius: radius 10 gives 100, so 180 is used,
        // while radius 25 gives 250.
        double range = Math.max(180.0D, radius * 10.0D);
        // Comparing squared distances avoids a square root per player; 180 squared is 32400.
        double rangeSqr = range * range;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos.x, pos.y, pos.z) <= rangeSqr) {
                NetworkManager.sendToPlayer(player, payload);
            }
        }
    }

    public static void handle(SoulMagicVfxPayload payload, NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.CLIENT) {
            context.queue(() -> ClientPayloadExecutor.soulMagicVfx(payload));
        }
    }

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
