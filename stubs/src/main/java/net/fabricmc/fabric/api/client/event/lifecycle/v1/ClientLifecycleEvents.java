// Stand-in for Fabric API's ClientLifecycleEvents (Fabric API is not served by any registry): called
// once the client has started.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
	public static final Event<ClientStarted> CLIENT_STARTED = Event.create(ClientStarted.class, listeners -> client -> {
		for (ClientStarted listener : listeners) {
			listener.onClientStarted(client);
		}
	});

	private ClientLifecycleEvents() {
	}

	@FunctionalInterface
	public interface ClientStarted {
		void onClientStarted(Minecraft client);
	}
}
