// Stand-in for Minecraft's BlockModelLighter (the game is not served by any registry): the light cache
// used while many blocks are meshed; the stand-in keeps no light, only whether caching is on.
package net.minecraft.client.renderer.block;

public final class BlockModelLighter {
	private static boolean caching;

	private BlockModelLighter() {
	}

	public static void enableCaching() {
		caching = true;
	}

	public static void clearCache() {
		caching = false;
	}

	public static boolean isCaching() {
		return caching;
	}
}
