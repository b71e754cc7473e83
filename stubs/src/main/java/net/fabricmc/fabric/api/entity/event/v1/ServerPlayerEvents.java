// Stand-in for Fabric API's ServerPlayerEvents: called when a player joins the server.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
	public static final Event<Join> JOIN = Event.create(Join.class, listeners -> player -> {
		for (Join listener : listeners) {
			listener.onJoin(player);
		}
	});

	private ServerPlayerEvents() {
	}

	@FunctionalInterface
	public interface Join {
		void onJoin(ServerPlayer player);
	}
}
