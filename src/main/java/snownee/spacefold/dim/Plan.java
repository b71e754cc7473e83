package snownee.spacefold.dim;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import snownee.spacefold.SpaceFold;
import snownee.spacefold.SpaceFoldConfig;

/**
 * Layout constants of the room dimension.
 */
public final class Plan {
	public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION, SpaceFold.id("plan"));

	/** Horizontal distance between adjacent room origins. */
	public static final int ROOM_GAP = 1024;

	/** Rooms laid out per row of the grid. */
	public static final int GRID_WIDTH = 64;

	/** Y level of every room origin. */
	public static final int FLOOR_Y = 64;

	public static final int ROOM_MARGIN = 10;

	private Plan() {}

	/**
	 * Offset of the inner space from the room origin: half the room size horizontally, one block up.
	 */
	public static Vec3i innerPosOffset() {
		// This uses integer division. For example, a roomSize of 15 gives a horizontal offset of
		// 7.
		return new Vec3i(SpaceFoldConfig.roomSize / 2, 1, SpaceFoldConfig.roomSize / 2);
	}

	/** Origin of room {@code room}; rooms are laid out row by row on the grid. */
	public static BlockPos roomOrigin(int room) {
		// For example, room 130 gives gridX 2 and gridZ 2, so its origin is (2048, 64, 2048). One
		// row spans 64 × 1024 = 65536 blocks.
		int gridX = room % GRID_WIDTH;
		int gridZ = room / GRID_WIDTH;
		return new BlockPos(gridX * ROOM_GAP, FLOOR_Y, gridZ * ROOM_GAP);
	}
}
