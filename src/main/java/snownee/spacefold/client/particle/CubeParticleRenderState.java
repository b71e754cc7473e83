package snownee.spacefold.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

/**
 * Builds each cube out of thick axis-aligned box "rods" along its 12 edges so
 * the wireframe has real presence at every distance (a line rasterizes to a
 * single pixel and vanishes when far away).
 */
public class CubeParticleRenderState implements ParticleGroupRenderState {
    /** World-space half-thickness of each rod cross-section. */
    private static final double HALF_THICKNESS = 0.05D;

    /**
     * Parallel arrays indexed up to `count`. Their length must stay equal, because `add` checks
     * only xs.
     */
    private double[] xs = new double[64];
    private double[] ys = new double[64];
    private double[] zs = new double[64];
    private float[] halves = new float[64];
    private float[] alphas = new float[64];
    private int[] colors = new int[64];
    private int count;

    /** All 12 edges of an axis-aligned cube centered at {@code (x,y,z)} with half-size {@code h}. */
    private static void renderCube(VertexConsumer buffer, PoseStack.Pose pose, double x, double y, double z, float h, int argb) {
        final double x0 = x - h, x1 = x + h;
        final double y0 = y - h, y1 = y + h;
        final double z0 = z - h, z1 = z + h;

        // Along X
        edge(buffer, pose, x0, y0, z0, x1, y0, z0, argb);
        edge(buffer, pose, x0, y1, z0, x1, y1, z0, argb);
        edge(buffer, pose, x0, y0, z1, x1, y0, z1, argb);
        edge(buffer, pose, x0, y1, z1, x1, y1, z1, argb);
        // Along Y
        edge(buffer, pose, x0, y0, z0, x0, y1, z0, argb);
        edge(buffer, pose, x1, y0, z0, x1, y1, z0, argb);
        edge(buffer, pose, x0, y0, z1, x0, y1, z1, argb);
        edge(buffer, pose, x1, y0, z1, x1, y1, z1, argb);
        // Along Z
        edge(buffer, pose, x0, y0, z0, x0, y0, z1, argb);
        edge(buffer, pose, x1, y0, z0, x1, y0, z1, argb);
        edge(buffer, pose, x0, y1, z0, x0, y1, z1, argb);
        edge(buffer, pose, x1, y1, z0, x1, y1, z1, argb);
    }

    /** One edge drawn as a thick box spanning from {@code (x0,y0,z0)} to {@code (x1,y1,z1)}. */
    private static void edge(VertexConsumer buffer, PoseStack.Pose pose, double x0, double y0, double z0, double x1, double y1, double z1, int argb) {
        // The axis is found by which coordinate differs. This assumes an axis-aligned edge with
        // exactly one coordinate changing.
        final double t = HALF_THICKNESS;
        final double ax, ay, az;
        final double bx, by, bz;
        if (x0 != x1) {
            // Edge runs along X: thicken Y and Z.
            ax = x0; bx = x1;
            ay = y0 - t; by = y0 + t;
            az = z0 - t; bz = z0 + t;
        } else if (y0 != y1) {
            // Edge runs along Y: thicken X and Z.
            ax = x0 - t; bx = x0 + t;
            ay = y0; by = y1;
            az = z0 - t; bz = z0 + t;
        } else {
            // Edge runs along Z: thicken X and Y.
            ax = x0 - t; bx = x0 + t;
            ay = y0 - t; by = y0 + t;
            az = z0; bz = z1;
        }
        box(buffer, pose, ax, ay, az, bx, by, bz, argb);
    }

    /** An axis-aligned box from {@code (x0,y0,z0)} to {@code (x1,y1,z1)}, as 6 quads. */
    private static void box(VertexConsumer buffer, PoseStack.Pose pose, double x0, double y0, double z0, double x1, double y1, double z1, int argb) {
        // -X, +X
        quad(buffer, pose, x0, y0, z0,  x0, y0, z1,  x0, y1, z1,  x0, y1, z0, argb);
        quad(buffer, pose, x1, y0, z1,  x1, y0, z0,  x1, y1, z0,  x1, y1, z1, argb);
        // -Y, +Y
        quad(buffer, pose, x0, y0, z1,  x0, y0, z0,  x1, y0, z0,  x1, y0, z1, argb);
        quad(buffer, pose, x0, y1, z0,  x0, y1, z1,  x1, y1, z1,  x1, y1, z0, argb);
        // -Z, +Z
        quad(buffer, pose, x1, y0, z0,  x0, y0, z0,  x0, y1, z0,  x1, y1, z0, argb);
        quad(buffer, pose, x0, y0, z1,  x1, y0, z1,  x1, y1, z1,  x0, y1, z1, argb);
    }

    /** One single-colored quad, emitted as four vertices. */
    private static void quad(VertexConsumer buffer, PoseStack.Pose pose,
                             double ax, double ay, double az,
                             double bx, double by, double bz,
                             double cx, double cy, double cz,
                             double dx, double dy, double dz, int argb) {
        buffer.addVertex(pose, (float) ax, (float) ay, (float) az).setColor(argb);
        buffer.addVertex(pose, (float) bx, (float) by, (float) bz).setColor(argb);
        buffer.addVertex(pose, (float) cx, (float) cy, (float) cz).setColor(argb);
        buffer.addVertex(pose, (float) dx, (float) dy, (float) dz).setColor(argb);
    }

    public void add(double x, double y, double z, float half, int color, float alpha) {
        if (count == xs.length) {
            grow();
        }
        xs[count] = x;
        ys[count] = y;
        zs[count] = z;
        halves[count] = half;
        colors[count] = color;
        alphas[count] = alpha;
        count++;
    }

    public void clear() {
        count = 0;
    }

    @Override
    public void submit(SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        if (count == 0) {
            return;
        }
        final double camX = camera.pos.x;
        final double camY = camera.pos.y;
        final double camZ = camera.pos.z;

        // Positions are made camera-relative here, so an identity pose is used.
        submitNodeCollector.submitCustomGeometry(new PoseStack(), CubeRenderType.TYPE, (pose, buffer) -> {
            for (int i = 0; i < count; i++) {
                // Alpha goes into the top byte. For example, a full alpha of 0.6 becomes 153.
                final int argb = ((int) (alphas[i] * 255.0f) << 24) | (colors[i] & 0xFF_FF_FF);
                renderCube(buffer, pose,
                        xs[i] - camX, ys[i] - camY, zs[i] - camZ,
                        halves[i], argb);
            }
        });
    }

    /**
     * Doubling grows all six arrays together, which keeps them the same length.
     */
    private void grow() {
        int capacity = xs.length * 2;
        xs = Arrays.copyOf(xs, capacity);
        ys = Arrays.copyOf(ys, capacity);
        zs = Arrays.copyOf(zs, capacity);
        halves = Arrays.copyOf(halves, capacity);
        alphas = Arrays.copyOf(alphas, capacity);
        colors = Arrays.copyOf(colors, capacity);
    }
}
