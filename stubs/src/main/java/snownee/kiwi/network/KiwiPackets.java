// Part of the Kiwi stand-in: the handlers of the registered payload types, and the delivery of a
// payload to a handler through its codec, as a connection carries it.
package snownee.kiwi.network;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class KiwiPackets {
	private static final Map<Identifier, PlayPacketHandler<?>> HANDLERS = new LinkedHashMap<>();

	private KiwiPackets() {
	}

	public static void register(CustomPacketPayload.Type<?> type, PlayPacketHandler<?> handler) {
		HANDLERS.put(type.id(), handler);
	}

	/** Encodes the payload with its handler's codec, decodes it again, and hands it to the handler. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void deliver(T payload, PayloadContext context) {
		PlayPacketHandler<T> handler = (PlayPacketHandler<T>) HANDLERS.get(payload.type().id());
		if (handler == null) {
			throw new IllegalStateException("No handler for packet " + payload.type().id());
		}
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
		handler.streamCodec().encode(buf, payload);
		T decoded = handler.streamCodec().decode(buf);
		if (buf.readableBytes() > 0) {
			throw new IllegalStateException("Packet " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
		}
		handler.handle(decoded, context);
	}
}
