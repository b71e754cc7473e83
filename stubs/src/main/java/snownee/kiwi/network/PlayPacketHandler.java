// Stand-in for Kiwi's PlayPacketHandler, written from the mod's call sites: the codec of a payload and
// what the receiving side does with it.
package snownee.kiwi.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PlayPacketHandler<T extends CustomPacketPayload> {
	void handle(T payload, PayloadContext context);

	StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();
}
