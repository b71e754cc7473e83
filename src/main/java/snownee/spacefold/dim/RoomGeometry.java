/*
 * Each room's box spans from Plan.roomOrigin to the configured room size, widened by
 * Plan.ROOM_MARGIN on every side. The Y band is the same for every room and starts at
 * Plan.FLOOR_Y. roomAt checks the candidate grid cells around a point and measures each box with
 * axisDistance.
 */
package snownee.spacefold.dim;

import net.minecraft.world.phys.Vec3;

import snownee.spacefold.SpaceFoldConfig;

/// Axis-aligned bound boxes for rooms, and simple world-position to room-index lookup.
public final class RoomGeometry {
	private RoomGeometry() {}

	/**
	 * Returns the room whose bounding box is nearest (at distance 0 when inside one) to the given
	 * coordinate.
	 */
	public static int roomAt(double x, double y, double z) {
		// Flooring before floorDiv sends negative coordinates to the lower cell. For example, x =
		// -0.5 floors to -1, and floorDiv(-1, gap) gives -1 rather than 0.
		int baseX = Math.floorDiv((int) Math.floor(x), Plan.ROOM_GAP);
		int baseZ = Math.floorDiv((int) Math.floor(z), Plan.ROOM_GAP);
		int nearest = -1;
		double nearestDist = Double.MAX_VALUE;

		// Only cells base and base+1 on each axis are tried, which makes four candidates. Each one
		// is turned into a room index row by row with GRID_WIDTH.
		for (int gx = baseX; gx <= baseX + 1; gx++) {
			for (int gz = baseZ; gz <= baseZ + 1; gz++) {
				int room = gz * Plan.GRID_WIDTH + gx;
				double dx = axisDistance(x, minX(room), maxX(room));
				double dy = axisDistance(y, minY(room), maxY(room));
				double dz = axisDistance(z, minZ(room), maxZ(room));
				// Squared distance is enough for comparing candidates, so no square root is taken.
				double dist = dx * dx + dy * dy + dz * dz;
				// A point inside a margin-widened box returns at once. If boxes overlap, the first
				// one in scan order wins.
				if (dist == 0.0) {
					return room;
				}
				if (dist < nearestDist) {
					nearestDist = dist;
					nearest = room;
				}
			}
		}

		return nearest;
	}

	/**
	 * Gives the gap to the nearer edge, or 0 inside [min, max]. For example, value 3 with min 5
	 * gives 2.
	 */
	private static double axisDistance(double value, double min, double max) {
		if (value < min) {
			return min - value;
		}
		if (value > max) {
			return value - max;
		}
		return 0.0;
	}

	/**
	 * Clamps a coordinate into {@code room}'s bounding box.
	 */
	public static Vec3 clamp(int room, double x, double y, double z) {
		return new Vec3(
				Math.clamp(x, minX(room), maxX(room)),
				Math.clamp(y, minY(room), maxY(room)),
				Math.clamp(z, minZ(room), maxZ(room))
		);
	}

	public static double minX(int room) {
		return Plan.roomOrigin(room).getX() - Plan.ROOM_MARGIN;
	}

	public static double maxX(int room) {
		// The upper bound is inclusive: origin + size - 1 is the last block. With origin 0, size 8
		// and margin 2, X runs from -2 to 9.
		return Plan.roomOrigin(room).getX() + SpaceFoldConfig.roomSize - 1 + Plan.ROOM_MARGIN;
	}

	/**
	 * The room argument is unused, because every room shares one vertical band.
	 */
	public static double minY(int room) {
		return Plan.FLOOR_Y - Plan.ROOM_MARGIN;
	}

	public static double maxY(int room) {
		return Plan.FLOOR_Y + SpaceFoldConfig.roomSize - 1 + Plan.ROOM_MARGIN;
	}

	public static double minZ(int room) {
		return Plan.roomOrigin(room).getZ() - Plan.ROOM_MARGIN;
	}

	public static double maxZ(int room) {
		return Plan.roomOrigin(room).getZ() + SpaceFoldConfig.roomSize - 1 + Plan.ROOM_MARGIN;
	}
}
