// Stand-in for Blaze3D's Lighting (the game is not served by any registry): the light directions used to
// shade models; the stand-in keeps which set was chosen last.
package com.mojang.blaze3d.platform;

import org.jspecify.annotations.Nullable;

public class Lighting {
	private @Nullable Entry current;

	public void setupFor(Entry entry) {
		this.current = entry;
	}

	public @Nullable Entry current() {
		return current;
	}

	public enum Entry {
		LEVEL,
		ITEMS_FLAT,
		ITEMS_3D,
		ENTITY_IN_UI,
		PLAYER_SKIN
	}
}
