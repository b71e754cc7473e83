// Stand-in for Minecraft's ChatFormatting (the game is not served by any registry): named text colours.
package net.minecraft;

public enum ChatFormatting {
	GRAY(0xAAAAAA),
	RED(0xFF5555),
	YELLOW(0xFFFF55),
	WHITE(0xFFFFFF);

	private final int color;

	ChatFormatting(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
