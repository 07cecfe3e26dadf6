// Stand-in for ManasCore: payload registration helpers handing on to Architectury's NetworkManager.
package io.github.manasmods.manascore.network.api.util;

import dev.architectury.networking.NetworkManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class NetworkUtils {

    public static <T extends CustomPacketPayload> void registerS2CPayload(CustomPacketPayload.Type<T> type,
                                                                           StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                           NetworkManager.NetworkReceiver<T> receiver) {
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, type, codec, receiver);
    }
}
