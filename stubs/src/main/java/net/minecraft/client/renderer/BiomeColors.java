// Stand-in for Minecraft's BiomeColors (the game is not served by any registry): the biome tints; the
// stand-in has no biomes, so each gives its temperate colour.
package net.minecraft.client.renderer;

import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.GrassColor;

public final class BiomeColors {
	public static final ColorResolver GRASS_COLOR_RESOLVER = (x, z) -> GrassColor.getDefaultColor();
	public static final ColorResolver FOLIAGE_COLOR_RESOLVER = (x, z) -> 0xFF48B518;
	public static final ColorResolver DRY_FOLIAGE_COLOR_RESOLVER = (x, z) -> 0xFF8A6A41;
	public static final ColorResolver WATER_COLOR_RESOLVER = (x, z) -> 0xFF3F76E4;

	private BiomeColors() {
	}
}
