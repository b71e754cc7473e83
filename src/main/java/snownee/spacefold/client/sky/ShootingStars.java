package snownee.spacefold.client.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

/**
 * Plays occasional shooting stars on the sky dome. Every star is derived from the game tick it
 * started on (seeded via {@link #mix}), so nothing is stored across frames. Each meteor is one
 * triangle fan written into a small per-frame buffer.
 */
public final class ShootingStars {
    /**
     * Range for how far a meteor's point of closest approach lies from the origin.
     */
    private static final float MIN_DISTANCE = 120f;
    private static final float MAX_DISTANCE = 600f;
    /** Chance that a given game tick sprouts a meteor. */
    private static final float SPAWN_CHANCE_PER_TICK = 0.2f;
    /** How long a meteor is visible. */
    private static final int LIFETIME_TICKS = 30;
    /** Brief flash fade-in/out, as a lifetime fraction, so a meteor doesn't pop in or out. */
    private static final float FADE_FRACTION = 0.15f;
    /** How far along its flight path a meteor travels across its lifetime. */
    private static final float TRAVEL = 900f;
    /** Maximum tail length; it is scaled by the fade. */
    private static final float TAIL_LENGTH = 300f;
    /** Exponent applied to the fade when scaling the tail length. */
    private static final float TAIL_LENGTH_EXPONENT = 0.5f;
    /** Half-width of the bright head. */
    private static final float HEAD_HALF_WIDTH = 0.6f;
    /** Tail width as a fraction of the head width (tapers). */
    private static final float TAIL_WIDTH_FACTOR = 0.4f;
    /** Base flight direction, in degrees. */
    private static final float MOTION_HEADING_DEG = 25f;
    private static final float MOTION_PITCH_DEG = 20f;
    /** Per-meteor jitter around the base heading/pitch, so each shot heads a similar way with a little variation. */
    private static final float MOTION_HEADING_JITTER_DEG = 8f;
    private static final float MOTION_PITCH_JITTER_DEG = 8f;
    /** Peak head opacity; the star brightness scales it further. */
    private static final float HEAD_ALPHA = 0.9f;
    /** Trail head colour (the tail fades the alpha to zero in the same colour). */
    private static final int HEAD_RGB = 0xCFE4FF;

    private static final int VERTICES_PER_METEOR = 4; // one TRIANGLE_FAN: two head corners and two tail corners
    /** Upper bound on meteors visible at once (those started within one lifetime of the current tick). */
    private static final int MAX_METEORS = LIFETIME_TICKS + 1;
    /**
     * Allocated lazily at MAX_METEORS capacity and reused every frame.
     */
    private static @Nullable GpuBuffer vertexBuffer;

    private ShootingStars() {
    }

    public static void render(PoseStack poseStack, float starBrightness) {
        // While stars are invisible, nothing is drawn and no buffer is allocated.
        if (starBrightness <= 0f) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = Objects.requireNonNull(minecraft.level);
        // Include the partial tick so meteors fly smoothly between ticks.
        double continuousTicks = level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // Meteors start on whole ticks. The fraction only moves them between ticks.
        long currentTick = (long) Math.floor(continuousTicks);

        float headingBase = MOTION_HEADING_DEG * Mth.DEG_TO_RAD;
        float pitchBase = MOTION_PITCH_DEG * Mth.DEG_TO_RAD;
        float headingJitter = MOTION_HEADING_JITTER_DEG * Mth.DEG_TO_RAD;
        float pitchJitter = MOTION_PITCH_JITTER_DEG * Mth.DEG_TO_RAD;
        // Directions are built unrotated and taken through the inverse sky pose. Once the pose is
        // applied at draw time, meteors keep the same heading however the sky is rotated.
        Matrix4f inverseSkyPose = new Matrix4f(poseStack.last().pose()).invert();

        VertexFormat format = DefaultVertexFormat.POSITION_COLOR;
        // The loop visits 31 start ticks and each adds at most one meteor, which matches
        // MAX_METEORS.
        try (var byteBufferBuilder = ByteBufferBuilder.exactlySized(format.getVertexSize() * MAX_METEORS * VERTICES_PER_METEOR)) {
            BufferBuilder bufferBuilder = new BufferBuilder(byteBufferBuilder, VertexFormat.Mode.TRIANGLE_FAN, format);
            int meteorCount = 0;
            // Only ticks that can still be visible (those within one lifetime of the current tick).
            for (long startTick = currentTick - LIFETIME_TICKS; startTick <= currentTick; startTick++) {
                float tickAge = (float) (continuousTicks - startTick);
                if (tickAge < 0 || tickAge > LIFETIME_TICKS) continue;

                // The same start tick always gives the same stream, so a meteor is recomputed
                // identically every frame. Keep the draw order (spawn roll, heading, pitch, side,
                // angle, distance) fixed, or every path changes.
                RandomSource random = RandomSource.create(mix(startTick));
                // 20% of ticks spawn a meteor: about 4 per second at 20 ticks per second, and
                // around 6 alive at once.
                if (random.nextFloat() >= SPAWN_CHANCE_PER_TICK) continue;

                // Direction the meteor travels: near a base heading/pitch, jittered per meteor so they
                // fall the same way with a little variation.
                float heading = headingBase + (random.nextFloat() * 2f - 1f) * headingJitter;
                float pitch = pitchBase + (random.nextFloat() * 2f - 1f) * pitchJitter;
                float sinP = Mth.sin(pitch);
                float cosP = Mth.cos(pitch);
                float sinH = Mth.sin(heading);
                float cosH = Mth.cos(heading);
                // Negative y makes meteors descend.
                Vector3f flight = inverseSkyPose.transformDirection(new Vector3f(cosP * cosH, -sinP, cosP * sinH)).normalize();

                // Point of closest approach: a random angle in the plane perpendicular to the flight direction.
                Vector3f tangent = new Vector3f(sinP * cosH, cosP, sinP * sinH);
                // tangent and binormal are both perpendicular to the unrotated flight direction,
                // so radial lies in the plane of closest approach.
                Vector3f binormal = new Vector3f(-sinH, 0f, cosH);
                float foldAngle = (float) Mth.atan2(cosH, sinP * sinH);
                float baseRa = foldAngle - Mth.HALF_PI;
                // Each side of baseRa is picked with equal chance whatever its width. Because ra
                // stays within -π/2..π/2, radial's y is never negative before the pose.
                float ra = random.nextBoolean()
                        ? Mth.lerp(random.nextFloat(), baseRa, Mth.HALF_PI)
                        : Mth.lerp(random.nextFloat(), -Mth.HALF_PI, baseRa);
                Vector3f radial = new Vector3f(tangent).mul(Mth.cos(ra)).add(new Vector3f(binormal).mul(Mth.sin(ra)));

                float distance = MIN_DISTANCE + random.nextFloat() * (MAX_DISTANCE - MIN_DISTANCE);
                Vector3f start = inverseSkyPose.transformDirection(radial).mul(distance);
                // Runs from -450 at birth to +450 at the end of life, so the head passes the
                // closest point at age 15.
                float travel = (tickAge / LIFETIME_TICKS - 0.5f) * TRAVEL;
                Vector3f head = new Vector3f(start).add(new Vector3f(flight).mul(travel));

                float alpha = fadeAlpha(tickAge / LIFETIME_TICKS);
                // Tail length follows the fade, shaped by TAIL_LENGTH_EXPONENT.
                float lengthFactor = (float) Math.pow(alpha, TAIL_LENGTH_EXPONENT);
                // Tail length is 300 × sqrt(alpha); for example alpha 0.25 gives 150, so the tail
                // grows faster than the brightness.
                Vector3f tailPos = new Vector3f(head).sub(new Vector3f(flight).mul(TAIL_LENGTH * lengthFactor));

                // Width axis perpendicular to both the flight direction and the line of sight to the trail.
                Vector3f outward = new Vector3f(head).add(tailPos).normalize();
                // Width comes from flight crossed with the view direction. When the two are
                // parallel, world up and then the x axis take over.
                Vector3f width = new Vector3f(flight).cross(outward);
                if (width.lengthSquared() < 1.0E-6f) {
                    width.set(0, 1, 0).cross(flight);
                    if (width.lengthSquared() < 1.0E-6f) width.set(1, 0, 0);
                }
                width.normalize();

                float tailHalfWidth = HEAD_HALF_WIDTH * TAIL_WIDTH_FACTOR;
                // alphaColor expects 0..1 here; for example 0.9 becomes byte 229.
                int headColor = alphaColor(HEAD_ALPHA * starBrightness * alpha);
                // Zero alpha at the tail corners lets colour interpolation fade the trail out.
                int tailColor = alphaColor(0f);
                // Fan: one head corner, the two tail corners, then the other head corner.
                addVertex(bufferBuilder, new Vector3f(head).add(new Vector3f(width).mul(HEAD_HALF_WIDTH)), headColor);
                addVertex(bufferBuilder, new Vector3f(tailPos).add(new Vector3f(width).mul(tailHalfWidth)), tailColor);
                addVertex(bufferBuilder, new Vector3f(tailPos).sub(new Vector3f(width).mul(tailHalfWidth)), tailColor);
                addVertex(bufferBuilder, new Vector3f(head).sub(new Vector3f(width).mul(HEAD_HALF_WIDTH)), headColor);
                // Meteors fill consecutive four-vertex slots, which the draw loop relies on.
                meteorCount++;
            }

            // buildOrThrow would fail on an empty builder, so the upload and pass are skipped.
            if (meteorCount == 0) {
                return;
            }

            try (MeshData mesh = bufferBuilder.buildOrThrow()) {
                GpuBuffer buffer = vertexBuffer();
                // Only this frame's bytes are written; anything beyond them is never drawn.
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(0, mesh.vertexBuffer().remaining()), mesh.vertexBuffer());

                Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
                modelViewStack.pushMatrix();
                modelViewStack.mul(poseStack.last().pose());
                // The modulator is opaque white because brightness is already in the vertex alpha.
                GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
                        modelViewStack,
                        new Vector4f(1, 1, 1, 1),
                        new Vector3f(),
                        new Matrix4f());

                GpuTextureView colorTexture = SkyTarget.color(minecraft);
                GpuTextureView depthTexture = SkyTarget.depth(minecraft);
                try (RenderPass renderPass = RenderSystem.getDevice()
                        .createCommandEncoder()
                        .createRenderPass(() -> "SpaceFold shooting stars", colorTexture, OptionalInt.empty(), depthTexture, OptionalDouble.empty())) {
                    // Reuses a vanilla pipeline; the POSITION_COLOR format and TRIANGLE_FAN mode
                    // above must match it.
                    renderPass.setPipeline(RenderPipelines.SUNRISE_SUNSET);
                    RenderSystem.bindDefaultUniforms(renderPass);
                    renderPass.setUniform("DynamicTransforms", dynamicTransforms);
                    renderPass.setVertexBuffer(0, buffer);
                    // A single fan cannot hold several meteors, so each is drawn from its own
                    // four-vertex offset.
                    for (int i = 0; i < meteorCount; i++) {
                        renderPass.draw(i * VERTICES_PER_METEOR, VERTICES_PER_METEOR);
                    }
                }
                modelViewStack.popMatrix();
            }
        }
    }

    /** Flash alpha over a life fraction: eased fade-in at the start, eased fade-out at the end, peak in between. */
    private static float fadeAlpha(float life) {
        // With FADE_FRACTION 0.15, each ramp covers 15% of life, or 4.5 of the 30 ticks.
        float fadeIn = Mth.clamp(life / FADE_FRACTION, 0f, 1f);
        float fadeOut = Mth.clamp((1f - life) / FADE_FRACTION, 0f, 1f);
        float edge = Math.min(fadeIn, fadeOut);
        // For example, edge 0.5 gives 0.5 and edge 0.25 gives about 0.16.
        return edge * edge * (3f - 2f * edge); // smoothstep ease
    }

    private static int alphaColor(float alpha) {
        return ((int) (alpha * 255f)) << 24 | HEAD_RGB;
    }

    private static void addVertex(BufferBuilder bufferBuilder, Vector3f position, int color) {
        bufferBuilder.addVertex(position.x, position.y, position.z).setColor(color);
    }

    private static GpuBuffer vertexBuffer() {
        // COPY_DST is needed because the contents arrive through writeToBuffer every frame.
        if (vertexBuffer == null) {
            int bytes = DefaultVertexFormat.POSITION_COLOR.getVertexSize() * MAX_METEORS * VERTICES_PER_METEOR;
            // Dynamic: re-written each frame with whatever meteors are visible.
            vertexBuffer = RenderSystem.getDevice().createBuffer(() -> "SpaceFold shooting star vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, bytes);
        }
        return vertexBuffer;
    }

    /**
     * Same scrambler as FogVolume, so consecutive tick numbers give unrelated seeds.
     */
    private static long mix(long value) {
        long next = value + 0x9E3779B97F4A7C15L;
        next = (next ^ (next >>> 30)) * 0xBF58476D1CE4E5B9L;
        next = (next ^ (next >>> 27)) * 0x94D049BB133111EBL;
        return next ^ (next >>> 31);
    }
}
