// Stand-in for Minecraft's Direction (the game is not served by any registry): the six block faces.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;

public enum Direction {
	DOWN(0, -1, 0),
	UP(0, 1, 0),
	NORTH(0, 0, -1),
	SOUTH(0, 0, 1),
	WEST(-1, 0, 0),
	EAST(1, 0, 0);

	public static final Codec<Direction> CODEC = Codec.STRING.comapFlatMap(name -> Arrays.stream(values()).filter(d -> d.getSerializedName().equals(name)).findFirst()
			.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown direction: " + name)), Direction::getSerializedName);

	private final int stepX;
	private final int stepY;
	private final int stepZ;

	Direction(int stepX, int stepY, int stepZ) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
	}

	/** The horizontal direction an entity with this yaw faces. */
	public static Direction fromYRot(double yRot) {
		int index = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
		return new Direction[] {SOUTH, WEST, NORTH, EAST}[index];
	}

	/** The direction closest to the vector. */
	public static Direction getApproximateNearest(double x, double y, double z) {
		// A zero vector gives every dot product 0, so this stub returns DOWN; Minecraft starts the
		// best score at Float.MIN_VALUE and keeps NORTH.
		Direction best = NORTH;
		double bestDot = Double.NEGATIVE_INFINITY;
		for (Direction direction : values()) {
			double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
			if (dot > bestDot) {
				bestDot = dot;
				best = direction;
			}
		}
		return best;
	}

	public int getStepX() {
		return stepX;
	}

	public int getStepY() {
		return stepY;
	}

	public int getStepZ() {
		return stepZ;
	}

	public Direction getOpposite() {
		return values()[ordinal() ^ 1];
	}

	public Axis getAxis() {
		return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
	}

	public String getSerializedName() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	@Override
	public String toString() {
		return getSerializedName();
	}

	public enum Axis {
		X, Y, Z
	}
}
