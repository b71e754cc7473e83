// Stand-in for Fabric API's HudElementRegistry (Fabric API is not served by any registry): the HUD
// layers in drawing order; the game's own layers draw nothing in the stand-in.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	private static final List<Entry> ELEMENTS = new ArrayList<>();

	static {
		for (Identifier id : VanillaHudElements.ORDER) {
			ELEMENTS.add(new Entry(id, (graphics, deltaTracker) -> {
			}));
		}
	}

	private HudElementRegistry() {
	}

	public static void attachElementAfter(Identifier afterThis, Identifier id, HudElement element) {
		int index = indexOf(afterThis);
		if (index < 0) {
			throw new IllegalArgumentException("No HUD element " + afterThis);
		}
		ELEMENTS.add(index + 1, new Entry(id, element));
	}

	private static int indexOf(Identifier id) {
		for (int i = 0; i < ELEMENTS.size(); i++) {
			if (ELEMENTS.get(i).id().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/** Every layer in drawing order, for the game. */
	public static List<HudElement> elements() {
		return ELEMENTS.stream().map(Entry::element).toList();
	}

	private record Entry(Identifier id, HudElement element) {
	}
}
