// Stand-in for Minecraft's LightCoordsUtil (the game is not served by any registry): block and sky light
// packed into one int, as vertices carry them.
package net.minecraft.util;

public final class LightCoordsUtil {
	public static final int FULL_BRIGHT = pack(15, 15);

	private LightCoordsUtil() {
	}

	public static int pack(int blockLight, int skyLight) {
		return blockLight << 4 | skyLight << 20;
	}
}
