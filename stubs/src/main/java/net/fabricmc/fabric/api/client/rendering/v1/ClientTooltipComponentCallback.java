// Stand-in for Fabric API's ClientTooltipComponentCallback (Fabric API is not served by any registry):
// turns tooltip image data into its drawable component; the first listener to answer wins.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ClientTooltipComponentCallback {
	Event<ClientTooltipComponentCallback> EVENT = Event.create(ClientTooltipComponentCallback.class, listeners -> data -> {
		for (ClientTooltipComponentCallback listener : listeners) {
			ClientTooltipComponent component = listener.getComponent(data);
			if (component != null) {
				return component;
			}
		}
		return null;
	});

	@Nullable ClientTooltipComponent getComponent(TooltipComponent data);
}
