/*
 * Carries a snapshot of one entity's dragon-category values, a boolean flag and fifteen counters,
 * from server to client. from reads every value out of OverlordDragonData, encode writes the flag
 * then the fifteen counters as VarInts, and the buffer constructor reads them back in that exact
 * order. On arrival, handle queues the payload to ClientPayloadExecutor on the client thread, and
 * toTag turns the values into a CompoundTag with each counter clamped at zero.
 */
package com.github.prinevo.moreoverlord.net.msg;

import com.github.prinevo.moreoverlord.handler.OverlordDragonData;
import com.github.prinevo.moreoverlord.net.client.ClientPayloadExecutor;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.NotNull;

/**
 * 元竜種専用カテゴリの実値をクライアントへ同期するペイロード。
 */
public record OverlordDragonDataSyncPayload(
        boolean dragon,
        int breathKills,
        int skyTicks,
        int treasureAbsorbed,
        int dragonKills,
        int highEpKills,
        int undeadKills,
        int soulsDevoured,
        int damageEndured,
        int dominionTrials,
        int bloodRites,
        int calamityRuptures,
        int heavenlyAscent,
        int heavenlyDominions,
        int wildCasts,
        int primordialRewrites
) implements CustomPacketPayload {
    /**
     * The id tensuramoreoverlord:dragon_data_sync identifies this payload on the wire; it and the
     * undead sync payload use different paths under the same namespace.
     */
    public static final Type<OverlordDragonDataSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tensuramoreoverlord", "dragon_data_sync")
    );

    public static final StreamCodec<FriendlyByteBuf, OverlordDragonDataSyncPayload> STREAM_CODEC = CustomPacketPayload.codec(
            OverlordDragonDataSyncPayload::encode,
            OverlordDragonDataSyncPayload::new
    );

    public OverlordDragonDataSyncPayload(FriendlyByteBuf buf) {
        // Arguments are positional: the first row is the flag plus seven counters and the second
        // is the last eight, matching the record component order and encode. Adding, removing or
        // reordering a field means changing the record, this constructor, encode, from and toTag
        // together, or every later value shifts.
        this(
                buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()
        );
    }

    /**
     * Values are read once at call time, so the payload does not follow later changes to the
     * entity; a fresh one has to be built to resync.
     */
    public static OverlordDragonDataSyncPayload from(LivingEntity entity) {
        return new OverlordDragonDataSyncPayload(
                OverlordDragonData.wasDragon(entity),
                OverlordDragonData.getBreathKills(entity),
                OverlordDragonData.getSkyTicks(entity),
                OverlordDragonData.getTreasureAbsorbed(entity),
                OverlordDragonData.getDragonKills(entity),
                OverlordDragonData.getHighEpKills(entity),
                OverlordDragonData.getUndeadKills(entity),
                OverlordDragonData.getSoulsDevoured(entity),
                OverlordDragonData.getDamageEndured(entity),
                OverlordDragonData.getDominionTrials(entity),
                OverlordDragonData.getBloodRites(entity),
                OverlordDragonData.getCalamityRuptures(entity),
                OverlordDragonData.getHeavenlyAscent(entity),
                OverlordDragonData.getHeavenlyDominions(entity),
                OverlordDragonData.getWildCasts(entity),
                OverlordDragonData.getPrimordialRewrites(entity)
        );
    }

    /**
     * VarInt keeps small counters short, with 0 to 127 in one byte and 128 in two, while a
     * negative value always takes five bytes.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(this.dragon);
        buf.writeVarInt(this.breathKills);
        buf.writeVarInt(this.skyTicks);
        buf.writeVarInt(this.treasureAbsorbed);
        buf.writeVarInt(this.dragonKills);
        buf.writeVarInt(this.highEpKills);
        buf.writeVarInt(this.undeadKills);
        buf.writeVarInt(this.soulsDevoured);
        buf.writeVarInt(this.damageEndured);
        buf.writeVarInt(this.dominionTrials);
        buf.writeVarInt(this.bloodRites);
        buf.writeVarInt(this.calamityRuptures);
        buf.writeVarInt(this.heavenlyAscent);
        buf.writeVarInt(this.heavenlyDominions);
        buf.writeVarInt(this.wildCasts);
        buf.writeVarInt(this.primordialRewrites);
    }

    public void handle(NetworkManager.PacketContext context) {
        if (context.getEnvironment() == Env.CLIENT) {
            // Work is queued rather than run directly so the client update happens on the main
            // client thread instead of the network thread.
            context.queue(() -> ClientPayloadExecutor.overlordDragonDataSync(this));
        }
    }

    /**
     * The flag is stored under WasDragon and each counter under its capitalized name; negatives
     * are clamped, so a breathKills of -3 is written as 0 while 12 stays 12. The record itself
     * keeps the unclamped values.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("WasDragon", this.dragon);
        tag.putInt("BreathKills", Math.max(0, this.breathKills));
        tag.putInt("SkyTicks", Math.max(0, this.skyTicks));
        tag.putInt("TreasureAbsorbed", Math.max(0, this.treasureAbsorbed));
        tag.putInt("DragonKills", Math.max(0, this.dragonKills));
        tag.putInt("HighEpKills", Math.max(0, this.highEpKills));
        tag.putInt("UndeadKills", Math.max(0, this.undeadKills));
        tag.putInt("SoulsDevoured", Math.max(0, this.soulsDevoured));
        tag.putInt("DamageEndured", Math.max(0, this.damageEndured));
        tag.putInt("DominionTrials", Math.max(0, this.dominionTrials));
        tag.putInt("BloodRites", Math.max(0, this.bloodRites));
        tag.putInt("CalamityRuptures", Math.max(0, this.calamityRuptures));
        tag.putInt("HeavenlyAscent", Math.max(0, this.heavenlyAscent));
        tag.putInt("HeavenlyDominions", Math.max(0, this.heavenlyDominions));
        tag.putInt("WildCasts", Math.max(0, this.wildCasts));
        tag.putInt("PrimordialRewrites", Math.max(0, this.primordialRewrites));
        return tag;
    }

    @Override
    public @NotNull Type<OverlordDragonDataSyncPayload> type() {
        return TYPE;
    }
}
