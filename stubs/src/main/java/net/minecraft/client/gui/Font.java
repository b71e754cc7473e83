// Stand-in for Minecraft's Font (the game is not served by any registry): text measurement with a fixed
// advance of six pixels per character and lines nine pixels high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	public static final int CHARACTER_WIDTH = 6;

	public final int lineHeight = 9;

	public int width(String text) {
		return text.codePointCount(0, text.length()) * CHARACTER_WIDTH;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.text());
	}
}
