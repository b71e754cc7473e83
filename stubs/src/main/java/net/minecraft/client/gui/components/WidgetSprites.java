// Stand-in for Minecraft's WidgetSprites (the game is not served by any registry): a widget's sprite for
// each of enabled/disabled and plain/focused.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused, Identifier disabledFocused) {
	public WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused) {
		this(enabled, disabled, enabledFocused, disabled);
	}

	public Identifier get(boolean enabled, boolean focused) {
		if (enabled) {
			return focused ? this.enabledFocused : this.enabled;
		}
		return focused ? this.disabledFocused : this.disabled;
	}
}
