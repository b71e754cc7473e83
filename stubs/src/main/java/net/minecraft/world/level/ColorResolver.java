// Stand-in for Minecraft's ColorResolver (the game is not served by any registry): a biome tint, such as
// grass or foliage colour.
package net.minecraft.world.level;

@FunctionalInterface
public interface ColorResolver {
	/** The colour at a position in a biome; the stand-in has no biomes, so it takes only the position. */
	int getColor(double x, double z);
}
