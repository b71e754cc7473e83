package snownee.spacefold.dim;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Players carried into the room dimension may fly there; leaving it takes the flight away again
 * unless their game mode gives it.
 */
public final class PlanFlight {
	private PlanFlight() {
	}

	public static void init() {
		ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> {
			if (RoomManager.isRoomDimension(origin) && !RoomManager.isRoomDimension(destination)) {
				disable(player);
			}
		});
		// A player who logged out in the plan dimension flies again on joining.
		ServerPlayerEvents.JOIN.register(player -> {
			if (player.level().dimension().equals(Plan.DIMENSION)) {
				enable(player);
			}
		});
	}

	public static void enable(ServerPlayer player) {
		player.getAbilities().mayfly = true;
		player.getAbilities().flying = true;
		player.onUpdateAbilities();
	}

	private static void disable(ServerPlayer player) {
		player.getAbilities().mayfly = player.isCreative() || player.isSpectator();
		player.getAbilities().flying = player.getAbilities().flying && player.getAbilities().mayfly;
		player.onUpdateAbilities();
	}
}
