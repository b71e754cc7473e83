// Stand-in for Fabric API's VanillaHudElements (Fabric API is not served by any registry): ids of the
// game's own HUD layers, in drawing order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
	public static final Identifier SCOREBOARD = Identifier.withDefaultNamespace("scoreboard");

	static final List<Identifier> ORDER = List.of(SCOREBOARD);

	private VanillaHudElements() {
	}
}
