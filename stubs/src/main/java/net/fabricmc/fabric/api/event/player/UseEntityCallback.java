// Stand-in for Fabric API's UseEntityCallback: called when a player uses an entity; the first result
// other than PASS wins.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface UseEntityCallback {
	Event<UseEntityCallback> EVENT = Event.create(UseEntityCallback.class, listeners -> (player, level, hand, entity, hit) -> {
		for (UseEntityCallback listener : listeners) {
			InteractionResult result = listener.interact(player, level, hand, entity, hit);
			if (result != InteractionResult.PASS) {
				return result;
			}
		}
		return InteractionResult.PASS;
	});

	InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, @Nullable EntityHitResult hitResult);
}
