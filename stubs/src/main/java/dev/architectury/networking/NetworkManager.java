// Stand-in for Architectury: payload receivers by type; sending encodes with the registered codec and hands a freshly decoded copy to the other side in-process.
package dev.architectury.networking;

import dev.architectury.utils.Env;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkManager {
    private static final Map<ResourceLocation, Receiver<?>> S2C = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Receiver<?>> C2S = new ConcurrentHashMap<>();
    @Nullable
    private static volatile ServerPlayer integratedServerPlayer;

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        Env getEnvironment();

        void queue(Runnable runnable);
    }

    private record Receiver<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                           NetworkReceiver<T> receiver) {
        void deliver(CustomPacketPayload payload, PacketContext context) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            encode(buf, payload);
            T decoded = codec.decode(buf);
            receiver.receive(decoded, context);
        }

        @SuppressWarnings("unchecked")
        private void encode(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
            codec.encode(buf, (T) payload);
        }
    }

    private record Context(@Nullable Player player, Env env) implements PacketContext {
        @Override
        public Player getPlayer() {
            return player;
        }

        @Override
        public Env getEnvironment() {
            return env;
        }

        @Override
        public void queue(Runnable runnable) {
            // The task runs at once on the calling thread in this stub, whereas Architectury hands
            // it to the game's main thread to run later.
            runnable.run();
        }
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                         NetworkReceiver<T> receiver) {
        Map<ResourceLocation, Receiver<?>> map = side == Side.S2C ? S2C : C2S;
        if (map.putIfAbsent(type.id(), new Receiver<>(codec, receiver)) != null) {
            throw new IllegalArgumentException("Duplicate " + side + " payload registration: " + type.id());
        }
    }

    /** Ids of the S2C payload types that have a registered codec and receiver. */
    public static Set<ResourceLocation> registeredTypes() {
        return Set.copyOf(S2C.keySet());
    }

    /** The player the local client is connected as; packets to other server players have no client here. */
    public static void setIntegratedServerPlayer(@Nullable ServerPlayer player) {
        integratedServerPlayer = player;
    }

    @Nullable
    public static ServerPlayer getIntegratedServerPlayer() {
        return integratedServerPlayer;
    }

    private static Receiver<?> receiver(Map<ResourceLocation, Receiver<?>> map, CustomPacketPayload payload, Side side) {
        Receiver<?> receiver = map.get(payload.type().id());
        if (receiver == null) {
            throw new IllegalArgumentException("Unknown " + side + " payload type " + payload.type().id()
                    + " (no codec registered for it)");
        }
        return receiver;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Receiver<?> receiver = receiver(S2C, payload, Side.S2C);
        ServerPlayer connected = integratedServerPlayer;
        if (connected != null && connected != player) {
            // No client is attached to this player: the packet is still encoded, but nobody reads it.
            receiver.encode(new RegistryFriendlyByteBuf(Unpooled.buffer()), payload);
            return;
        }
        receiver.deliver(payload, new Context(Minecraft.getInstance().player, Env.CLIENT));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        // When no integrated server player has been set, getPlayer() on this server-side context
        // gives null, unlike Architectury, where it is the player who sent the packet.
        receiver(C2S, payload, Side.C2S).deliver(payload, new Context(integratedServerPlayer, Env.SERVER));
    }
}
