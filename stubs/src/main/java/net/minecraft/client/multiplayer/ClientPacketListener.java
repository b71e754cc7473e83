// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection; what it sends goes
// to the handler the game set up.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
	private final Consumer<CustomPacketPayload> outbound;

	public ClientPacketListener(Consumer<CustomPacketPayload> outbound) {
		this.outbound = outbound;
	}

	public void send(CustomPacketPayload payload) {
		outbound.accept(payload);
	}
}
