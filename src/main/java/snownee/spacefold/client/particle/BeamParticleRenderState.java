package snownee.spacefold.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders each beam particle as a small, slowly rotating 4-sided pyramid
 * oriented along its travel direction.
 *
 * <p>{@link #animationTime} (set from the level's game time during extraction)
 * drives a roll around the beam axis so the pyramids look alive.
 *
 * <p>Every particle contributes two pyramids on the same axis:
 * <ul>
 * <li>a <b>core</b> — thin, at full particle alpha;</li>
 * <li>a <b>halo</b> — wider and much fainter, surrounding the core.</li>
 * </ul>
 */
public class BeamParticleRenderState implements ParticleGroupRenderState {
    /** Half-extent of the core pyramid cross-section. */
    private static final float BASE_HALF = 0.03f;
    /** Half-extent of the halo pyramid cross-section — 2x the core. */
    private static final float OUTER_HALF = 0.06f;
    /** Halo opacity relative to the core. */
    private static final float OUTER_ALPHA = 0.35f;
    /** Roll speed (radians per game tick) around the beam axis. */
    private static final float ROLL_SPEED = 0.1f;

    /**
     * These parallel arrays share the index `count` and must always have the same length. `add`
     * checks only tailX before growing.
     */
    private double[] tailX = new double[16];
    private double[] tailY = new double[16];
    private double[] tailZ = new double[16];
    private double[] headX = new double[16];
    private double[] headY = new double[16];
    private double[] headZ = new double[16];
    private int[] colors = new int[16];
    private float[] alphas = new float[16];
    private int count;

    /**
     * Written by BeamParticle.extract and read in submit.
     */
    double animationTime;

    public void add(Vec3 tail, Vec3 head, int color, float alpha) {
        if (count == tailX.length) {
            grow();
        }
        tailX[count] = tail.x;
        tailY[count] = tail.y;
        tailZ[count] = tail.z;
        headX[count] = head.x;
        headY[count] = head.y;
        headZ[count] = head.z;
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
        final float roll = (float) (animationTime * ROLL_SPEED);
        final double camX = camera.pos.x;
        final double camY = camera.pos.y;
        final double camZ = camera.pos.z;
        // The pose starts as identity. Each beam is moved by its camera-relative tail.
        final PoseStack poseStack = new PoseStack();

        for (int i = 0; i < count; i++) {
            final double tx = tailX[i] - camX;
            final double ty = tailY[i] - camY;
            final double tz = tailZ[i] - camZ;
            final double dx = headX[i] - tailX[i];
            final double dy = headY[i] - tailY[i];
            final double dz = headZ[i] - tailZ[i];
            final double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Segments shorter than this are skipped. Their direction is undefined, so no rotation
            // could be built for them.
            if (length < 1.0E-4D) {
                continue;
            }

            // Turns local +Y onto the segment. The apex sits at the tail and the base sits at the
            // head.
            final Quaternionf align = new Quaternionf().rotationTo(
                    new Vector3f(0f, 1f, 0f),
                    new Vector3f((float) dx, (float) dy, (float) dz));

            // Alpha goes into the top byte. For example, 0.5 × 255 gives 127, and the halo gets
            // 0.5 × 0.35 × 255 ≈ 44. Alpha above 1 would spill over the byte.
            final int argb = ((int) (alphas[i] * 255.0f) << 24) | (colors[i] & 0xFF_FF_FF);
            final int outerArgb = ((int) (alphas[i] * OUTER_ALPHA * 255.0f) << 24) | (colors[i] & 0xFF_FF_FF);
            // A final local that the lambdas below can capture.
            final float len = (float) length;

            // Push and pop keep the transforms of one beam from carrying over into the next.
            poseStack.pushPose();
            poseStack.translate((float) tx, (float) ty, (float) tz);
            poseStack.mulPose(align);
            // Same roll for both pyramids so the halo spins with the core.
            poseStack.mulPose(Axis.YP.rotation(roll));
            // Halo first, then the brighter core.
            submitNodeCollector.submitCustomGeometry(poseStack, BeamRenderType.TYPE,
                    (pose, buffer) -> pyramid(pose, buffer, outerArgb, len, OUTER_HALF));
            submitNodeCollector.submitCustomGeometry(poseStack, BeamRenderType.TYPE,
                    (pose, buffer) -> pyramid(pose, buffer, argb, len, BASE_HALF));
            poseStack.popPose();
        }
    }

    /**
     * Emits a 4-sided pyramid with a point at the local origin and a square
     * base of half-extent {@code half} at {@code y = length}. 6 triangles,
     * single color (no gradient).
     */
    private static void pyramid(PoseStack.Pose pose, VertexConsumer buffer, int argb, float length, float half) {
        // Apex at the origin, base at y = length. Corners a to d run around the square base.
        final float apex = 0f;
        final float baseY = length;
        final float ax = -half, az = -half;
        final float bx = half, bz = -half;
        final float cx = half, cz = half;
        final float dx = -half, dz = half;

        // Four triangular side faces, apex at the origin.
        triangle(buffer, pose, argb, apex, apex, apex, ax, baseY, az, bx, baseY, bz);
        triangle(buffer, pose, argb, apex, apex, apex, bx, baseY, bz, cx, baseY, cz);
        triangle(buffer, pose, argb, apex, apex, apex, cx, baseY, cz, dx, baseY, dz);
        triangle(buffer, pose, argb, apex, apex, apex, dx, baseY, dz, ax, baseY, az);

        // Base (two triangles).
        triangle(buffer, pose, argb, ax, baseY, az, bx, baseY, bz, cx, baseY, cz);
        triangle(buffer, pose, argb, ax, baseY, az, cx, baseY, cz, dx, baseY, dz);
    }

    /** One triangle, vertex order preserved for consistent winding. */
    private static void triangle(VertexConsumer buffer, PoseStack.Pose pose, int argb, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2) {
        buffer.addVertex(pose, x0, y0, z0).setColor(argb);
        buffer.addVertex(pose, x1, y1, z1).setColor(argb);
        buffer.addVertex(pose, x2, y2, z2).setColor(argb);
    }

    /**
     * Doubling grows all eight arrays together, which keeps them the same length.
     */
    private void grow() {
        int capacity = tailX.length * 2;
        tailX = Arrays.copyOf(tailX, capacity);
        tailY = Arrays.copyOf(tailY, capacity);
        tailZ = Arrays.copyOf(tailZ, capacity);
        headX = Arrays.copyOf(headX, capacity);
        headY = Arrays.copyOf(headY, capacity);
        headZ = Arrays.copyOf(headZ, capacity);
        colors = Arrays.copyOf(colors, capacity);
        alphas = Arrays.copyOf(alphas, capacity);
    }
}
