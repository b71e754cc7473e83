// Stand-in for Kiwi's KPacketSender, written from the mod's call sites: sends a payload to one player's
// client, or from the client to the server, through the connection.
package snownee.kiwi.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class KPacketSender {
	private KPacketSender() {
	}

	public static void send(CustomPacketPayload payload, ServerPlayer player) {
		player.connection.send(payload);
	}

	public static void sendToServer(CustomPacketPayload payload) {
		Minecraft.getInstance().getConnection().send(payload);
	}
}
