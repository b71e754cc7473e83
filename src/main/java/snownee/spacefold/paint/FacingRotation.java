package snownee.spacefold.paint;

import net.minecraft.core.Direction;

/**
 * Maps face directions between a block's world frame and its model frame for a given
 * facing, and works out how far a face picture must be turned between the two.
 */
public final class FacingRotation {
	private FacingRotation() {
	}

	/** World-space face normal on an axis-aligned cube rendered at {@code facing}. */
	public static Direction toWorld(Direction facing, Direction modelFace) {
		return switch (facing) {
			case UP -> modelFace;
			// Facing DOWN is a half turn about the east-west axis, so EAST and WEST stay put.
			case DOWN -> switch (modelFace) {
				case EAST, WEST -> modelFace;
				default -> modelFace.getOpposite();
			};
			// Facing NORTH turns about the east-west axis, so EAST and WEST stay put.
			case NORTH -> switch (modelFace) {
				case UP -> Direction.NORTH;
				case DOWN -> Direction.SOUTH;
				case SOUTH -> Direction.UP;
				case NORTH -> Direction.DOWN;
				default -> modelFace;
			};
			case SOUTH -> switch (modelFace) {
				case UP -> Direction.SOUTH;
				case DOWN -> Direction.NORTH;
				case SOUTH -> Direction.UP;
				case NORTH -> Direction.DOWN;
				case EAST -> Direction.WEST;
				case WEST -> Direction.EAST;
			};
			case EAST -> switch (modelFace) {
				case UP -> Direction.EAST;
				case DOWN -> Direction.WEST;
				case SOUTH -> Direction.UP;
				case NORTH -> Direction.DOWN;
				case EAST -> Direction.SOUTH;
				case WEST -> Direction.NORTH;
			};
			case WEST -> switch (modelFace) {
				case UP -> Direction.WEST;
				case DOWN -> Direction.EAST;
				case SOUTH -> Direction.UP;
				case NORTH -> Direction.DOWN;
				case EAST -> Direction.NORTH;
				case WEST -> Direction.SOUTH;
			};
		};
	}

	/** Inverse of {@link #toWorld}. */
	public static Direction toModel(Direction facing, Direction worldFace) {
		// Each case must undo the matching case in toWorld, so change both together.
		return switch (facing) {
			case UP -> worldFace;
			case DOWN -> switch (worldFace) {
				case EAST, WEST -> worldFace;
				default -> worldFace.getOpposite();
			};
			case NORTH -> switch (worldFace) {
				case UP -> Direction.SOUTH;
				case DOWN -> Direction.NORTH;
				case SOUTH -> Direction.DOWN;
				case NORTH -> Direction.UP;
				default -> worldFace;
			};
			case SOUTH -> switch (worldFace) {
				case UP -> Direction.SOUTH;
				case DOWN -> Direction.NORTH;
				case SOUTH -> Direction.UP;
				case NORTH -> Direction.DOWN;
				case EAST -> Direction.WEST;
				case WEST -> Direction.EAST;
			};
			case EAST -> switch (worldFace) {
				case UP -> Direction.SOUTH;
				case DOWN -> Direction.NORTH;
				case NORTH -> Direction.WEST;
				case SOUTH -> Direction.EAST;
				case EAST -> Direction.UP;
				case WEST -> Direction.DOWN;
			};
			case WEST -> switch (worldFace) {
				case UP -> Direction.SOUTH;
				case DOWN -> Direction.NORTH;
				case NORTH -> Direction.EAST;
				case SOUTH -> Direction.WEST;
				case EAST -> Direction.DOWN;
				case WEST -> Direction.UP;
			};
		};
	}

	/**
	 * Quarter turns between the base orientation of {@code worldFace} and the orientation
	 * its model face's grid ends up with in the world under {@code facing}.
	 */
	public static int rotationOffset(Direction facing, Direction worldFace) {
		// Takes the world face back to its model face, then sends that face's unrotated right edge
		// out into the world.
		Direction right = toWorld(facing, baseRight(toModel(facing, worldFace)));
		Direction reference = baseRight(worldFace);
		// Example: facing EAST, world UP maps to model SOUTH, whose right edge EAST lands on world
		// SOUTH, which is baseDown(UP), giving 3.
		if (right == reference) {
			return 0;
		} else if (right == baseDown(worldFace)) {
			return 3;
		} else if (right == reference.getOpposite()) {
			return 2;
		}

		// Any other direction, such as the opposite of baseDown, counts as one quarter turn.
		return 1;
	}

	/** Direction the right edge of an unrotated picture points to on {@code face}. */
	private static Direction baseRight(Direction face) {
		return switch (face) {
			case UP, DOWN, SOUTH -> Direction.EAST;
			case NORTH -> Direction.WEST;
			case EAST -> Direction.NORTH;
			case WEST -> Direction.SOUTH;
		};
	}

	/**
	 * Direction the bottom edge of an unrotated picture points to on face; all horizontal faces
	 * hang with DOWN at the bottom.
	 */
	private static Direction baseDown(Direction face) {
		return switch (face) {
			case UP -> Direction.SOUTH;
			case DOWN -> Direction.NORTH;
			case NORTH, SOUTH, EAST, WEST -> Direction.DOWN;
		};
	}

	/**
	 * Maps a cube-local position under facing-rotation {@code facing} back onto the pre-rotation cube,
	 * writing the un-rotated {@code (x, y, z)} into {@code out[0..2]}.
	 */
	public static void rotatePosition(Direction facing, float x, float y, float z, float[] out) {
		// out needs at least three slots. The 1 - v terms mirror a 0..1 cube coordinate, so 0.25
		// becomes 0.75.
		switch (facing) {
			case UP -> {
				out[0] = x; out[1] = y; out[2] = z;
			}
			case DOWN -> {
				out[0] = x; out[1] = 1 - y; out[2] = 1 - z;
			}
			case NORTH -> {
				out[0] = x; out[1] = z; out[2] = 1 - y;
			}
			case SOUTH -> {
				out[0] = 1 - x; out[1] = z; out[2] = y;
			}
			case EAST -> {
				out[0] = y; out[1] = z; out[2] = x;
			}
			case WEST -> {
				out[0] = 1 - y; out[1] = z; out[2] = 1 - x;
			}
		}
	}
}
