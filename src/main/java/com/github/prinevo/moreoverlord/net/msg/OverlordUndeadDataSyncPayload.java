/*
 * Carries one snapshot of the undead-category values, a boolean flag and twenty-two counters, from
 * server to client. encode writes the flag then the counters as VarInts, the buffer constructor
 * reads them back in the same order, handle queues the payload to ClientPayloadExecutor on the
 * client thread, and toTag rebuilds them as a CompoundTag with every counter clamped at zero.
 */
package com.github.prinevo.moreoverlord.net.msg;

import com.github.prinevo.moreoverlord.net.client.ClientPayloadExecutor;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * 不死の救済カテゴリの実値を 1 つにまとめてクライアントへ送る payload。
 */
public record OverlordUndeadDataSyncPayload(
        boolean undead,
        int graveFlesh,
        int boneRelics,
        int ravenousFeasts,
        int wightEssence,
        int damageEndured,
        int armoredDamageEndured,
        int momentumKills,
        int voidTicks,
        int necromanticAuthority,
        int condensedSouls,
        int zombieKills,
        int skeletonKills,
        int phantomKills,
        int knightKills,
        int daemonKills,
        int spiritKills,
        int preyKills,
        int highEpKills,
        int otherworlderKills,
        int vanguardMarks,
        int fortressGuards,
        int soulSeizures
) implements CustomPacketPayload {
    /**
     * The path undead_data_sync must stay distinct from the other payload ids in the
     * tensuramoreoverlord namespace, since the type id picks the codec and handler.
     */
    public static final Type<OverlordUndeadDataSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "undead_data_sync")
    );

    /**
     * The codec simply wraps encode and the buffer constructor, so those two methods are the whole
     * wire format.
     */
    public static final StreamCodec<FriendlyByteBuf, OverlordUndeadDataSyncPayload> STREAM_CODEC = CustomPacketPayload.codec(
            OverlordUndeadDataSyncPayload::encode,
            OverlordUndeadDataSyncPayload::new
    );

    public OverlordUndeadDataSyncPayload(FriendlyByteBuf buf) {
        // Rows hold the flag plus seven counters, then eight, then seven, in record component
        // order; any field change has to touch the record, this constructor, encode and toTag
        // together, or each later value is read into the wrong component.
        this(
                buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()
        );
    }

    /**
     * The order here is the wire format: graveFlesh is written straight after the flag and
     * soulSeizures last. A counter of 300 takes two bytes as a VarInt, and a negative one takes
     * five.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.undead);
        buf.writeVarInt(this.graveFlesh);
        buf.writeVarInt(this.boneRelics);
        buf.writeVarInt(this.ravenousFeasts);
        buf.writeVarInt(this.wightEssence);
        buf.writeVarInt(this.damageEndured);
        buf.writeVarInt(this.armoredDamageEndured);
        buf.writeVarInt(this.momentumKills);
        buf.writeVarInt(this.voidTicks);
        buf.writeVarInt(this.necromanticAuthority);
        buf.writeVarInt(this.condensedSouls);
        buf.writeVarInt(this.zombieKills);
        buf.writeVarInt(this.skeletonKills);
        buf.writeVarInt(this.phantomKills);
        buf.writeVarInt(this.knightKills);
        buf.writeVarInt(this.daemonKills);
        buf.writeVarInt(this.spiritKills);
        buf.writeVarInt(this.preyKills);
        buf.writeVarInt(this.highEpKills);
        buf.writeVarInt(this.otherworlderKills);
        buf.writeVarInt(this.vanguardMarks);
        buf.writeVarInt(this.fortressGuards);
        buf.writeVarInt(this.soulSeizures);
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.CLIENT) {
            // Queuing moves the update onto the main client thread, since packets arrive on the
            // network thread.
            context.queue(() -> ClientPayloadExecutor.overlordUndeadDataSync(this));
        }
    }

    /**
     * Each key is the capitalized component name, except the flag, which is stored as WasUndead;
     * negatives become 0, so a voidTicks of -20 is saved as 0 and 45 stays 45.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("WasUndead", this.undead);
        tag.putInt("GraveFlesh", Math.max(0, this.graveFlesh));
        tag.putInt("BoneRelics", Math.max(0, this.boneRelics));
        tag.putInt("RavenousFeasts", Math.max(0, this.ravenousFeasts));
        tag.putInt("WightEssence", Math.max(0, this.wightEssence));
        tag.putInt("DamageEndured", Math.max(0, this.damageEndured));
        tag.putInt("ArmoredDamageEndured", Math.max(0, this.armoredDamageEndured));
        tag.putInt("MomentumKills", Math.max(0, this.momentumKills));
        tag.putInt("VoidTicks", Math.max(0, this.voidTicks));
        tag.putInt("NecromanticAuthority", Math.max(0, this.necromanticAuthority));
        tag.putInt("CondensedSouls", Math.max(0, this.condensedSouls));
        tag.putInt("ZombieKills", Math.max(0, this.zombieKills));
        tag.putInt("SkeletonKills", Math.max(0, this.skeletonKills));
        tag.putInt("PhantomKills", Math.max(0, this.phantomKills));
        tag.putInt("KnightKills", Math.max(0, this.knightKills));
        tag.putInt("DaemonKills", Math.max(0, this.daemonKills));
        tag.putInt("SpiritKills", Math.max(0, this.spiritKills));
        tag.putInt("PreyKills", Math.max(0, this.preyKills));
        tag.putInt("HighEpKills", Math.max(0, this.highEpKills));
        tag.putInt("OtherworlderKills", Math.max(0, this.otherworlderKills));
        tag.putInt("VanguardMarks", Math.max(0, this.vanguardMarks));
        tag.putInt("FortressGuards", Math.max(0, this.fortressGuards));
        tag.putInt("SoulSeizures", Math.max(0, this.soulSeizures));
        return tag;
    }

    /**
     * Returns the same TYPE registered in ModPayloads, which the network layer uses to find this
     * payload's codec.
     */
    @Override
    public @NotNull Type<OverlordUndeadDataSyncPayload> type() {
        return TYPE;
    }
}
