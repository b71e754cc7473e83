package snownee.spacefold.client.paint;

import net.minecraft.core.Direction;

/**
 * Corners run counter-clockwise as seen from outside the cube: 0 top-left, 1 bottom-left, 2
 * bottom-right, 3 top-right, where right and down are those of an unrotated picture on the face
 * (FacingRotation's baseRight and baseDown: east and down on the south face, east and south on the top
 * face). Texture coordinates run 0 to 1 across the picture, v downwards, so corner 0 shows the picture's
 * top-left pixel. A rotation of r turns the picture r quarter turns clockwise: corner c shows the
 * picture's corner c + r.
 */
public final class PaintGeometry {
    private static final float[][] DOWN = {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}};
    private static final float[][] UP = {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
    private static final float[][] NORTH = {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}};
    private static final float[][] SOUTH = {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}};
    private static final float[][] WEST = {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}};
    private static final float[][] EAST = {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}};
    /** The picture's own corners, in the same order. */
    private static final float[] U = {0, 0, 1, 1};
    private static final float[] V = {0, 1, 1, 0};

    private PaintGeometry() {
    }

    private static float[][] corners(Direction face) {
        return switch (face) {
            case DOWN -> DOWN;
            case UP -> UP;
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
        };
    }

    public static float x(Direction face, int corner) {
        return corners(face)[corner][0];
    }

    public static float y(Direction face, int corner) {
        return corners(face)[corner][1];
    }

    public static float z(Direction face, int corner) {
        return corners(face)[corner][2];
    }

    public static float u(int rotation, int corner) {
        return U[(corner + rotation) & 3];
    }

    public static float v(int rotation, int corner) {
        return V[(corner + rotation) & 3];
    }
}
