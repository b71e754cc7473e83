// Stand-in for Minecraft's SectionPos (the game is not served by any registry): the 16-block cube a
// position lies in, packed into a long.
package net.minecraft.core;

public final class SectionPos {
	private SectionPos() {
	}

	public static int blockToSectionCoord(int coord) {
		return coord >> 4;
	}

	/** 22 bits for x and z, 20 for y. */
	public static long asLong(int x, int y, int z) {
		return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
	}

	public static long asLong(BlockPos pos) {
		return asLong(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
	}

	public static int x(long packed) {
		return (int) (packed << 0 >> 42);
	}

	public static int y(long packed) {
		return (int) (packed << 44 >> 44);
	}

	public static int z(long packed) {
		return (int) (packed << 22 >> 42);
	}
}
