// Stand-in for Minecraft's GrassColor (the game is not served by any registry): the grass tint.
package net.minecraft.world.level;

public final class GrassColor {
	private GrassColor() {
	}

	/** The tint of grass in a temperate biome. */
	public static int getDefaultColor() {
		return 0xFF91BD59;
	}
}
