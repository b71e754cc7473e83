// Stand-in for Minecraft's Component: chat text, either literal, translated or a key binding, with
// appended siblings.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
	static MutableComponent empty() {
		return literal("");
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(new MutableComponent.Contents.Literal(text));
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(new MutableComponent.Contents.Translatable(key, args));
	}

	static MutableComponent keybind(String name) {
		return new MutableComponent(new MutableComponent.Contents.Keybind(name));
	}

	/** The text as a player reads it, translated into English. */
	String getString();

	MutableComponent copy();

	default FormattedCharSequence getVisualOrderText() {
		return FormattedCharSequence.forward(getString());
	}
}
