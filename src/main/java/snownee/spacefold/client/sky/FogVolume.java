/*
 * Draws a band of translucent, textured mist quads around the origin, with a layout seeded by
 * index so it is the same on every build. The first render call generates the quads once into a
 * static GPU vertex buffer, and later calls reuse that buffer. Each render multiplies the caller's
 * pose into the model-view stack and adds a Y rotation driven by game time. It then writes
 * per-draw transforms carrying the caller's opacity and issues one indexed draw into the colour
 * and depth targets chosen by SkyTarget.
 */
package snownee.spacefold.client.sky;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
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
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

import snownee.spacefold.SpaceFold;

/**
 * A dome of soft sprites within an altitude band ({@link #MIN_ELEVATION}..{@link #MAX_ELEVATION}) that slowly
 * rotates about the vertical axis.
 */
public final class FogVolume {
    /**
     * Translucent blending with a depth test but no depth writes, so scenery in front hides the
     * sprites while overlapping sprites all blend together; culling is off, so a quad shows
     * whichever way it is wound.
     */
    public static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
            .withLocation(SpaceFold.id("pipeline/spacefold_fog"))
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withSampler("Sampler0")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .build());
    private static final Identifier TEXTURE = SpaceFold.id("textures/environment/fog.png");
    private static final Vector3f WORLD_UP = new Vector3f(0, 1, 0);
    private static final int SPRITE_COUNT = 96;
    private static final float MIN_DISTANCE = 160f;
    private static final float MAX_DISTANCE = 520f;
    private static final float MIN_SIZE = 140f;
    private static final float MAX_SIZE = 360f;
    /**
     * Height-to-width ratio of each quad: a size of 200 gives a quad 200 wide and 110 tall.
     */
    private static final float ASPECT = 0.55f;
    /** Altitude band the fog sits in (radians: -0.4 ≈ -23°, +0.18 ≈ +10°). */
    private static final float MIN_ELEVATION = -0.4f;
    private static final float MAX_ELEVATION = 0.18f;
    /** Peak per-sprite opacity. */
    private static final float BASE_ALPHA = 0.18f;
    /** The mist colour of every sprite. */
    private static final int MIST_RGB = 0x464676;
    /** Slow shared drift about the vertical axis (radians per tick). */
    private static final float DRIFT_RADIANS_PER_TICK = 0.0001f;
    /**
     * The vertex buffer holds SPRITE_COUNT * VERTICES_PER_SPRITE vertices, 384 here, and the draw
     * uses six indices per sprite, 576 in all.
     */
    private static final int VERTICES_PER_SPRITE = 4;

    /**
     * Written once by build and only read afterwards; it is null until the first render.
     */
    private static @Nullable GpuBuffer vertexBuffer;
    /**
     * Set only after the upload succeeds, so if build throws, the next render tries again.
     */
    private static boolean built;

    private FogVolume() {
    }

    public static void init() {
        // No eager work: the static initializer above is enough to register the pipeline, and the
        // actual vertex buffer is uploaded lazily on first render so we never touch the GPU device
        // before the render thread has it ready.
    }

    /**
     * @param alpha overall dome opacity (0..1)
     */
    public static void render(PoseStack poseStack, float alpha) {
        if (!built) {
            build();
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Fails fast when no level is loaded, so this must only be called while a world is shown.
        ClientLevel level = Objects.requireNonNull(minecraft.level);
        // Include the partial tick so the slow drift is smooth between ticks.
        float driftAngle = (level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false)) * DRIFT_RADIANS_PER_TICK;

        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.pushMatrix();
        modelViewStack.mul(poseStack.last().pose());
        // The rotation comes after the pose, so the band turns about its own vertical axis; at
        // 0.0001 rad per tick, one full turn takes about 62,832 ticks.
        modelViewStack.rotateY(driftAngle);

        // The caller's alpha goes in as the colour modulator's fourth component and scales every
        // vertex's baked alpha; the zero offset and identity texture matrix leave the rest
        // unchanged.
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
                modelViewStack,
                new Vector4f(1, 1, 1, alpha),
                new Vector3f(),
                new Matrix4f());

        AbstractTexture texture = minecraft.getTextureManager().getTexture(TEXTURE);
        GpuTextureView colorTexture = SkyTarget.color(minecraft);
        GpuTextureView depthTexture = SkyTarget.depth(minecraft);

        // Empty clear values keep the existing colour and depth, so the fog is layered over what
        // is already drawn.
        try (RenderPass renderPass = RenderSystem.getDevice()
                .createCommandEncoder()
                .createRenderPass(() -> "SpaceFold fog volume", colorTexture, OptionalInt.empty(), depthTexture, OptionalDouble.empty())) {
            renderPass.setPipeline(PIPELINE);
            RenderSystem.bindDefaultUniforms(renderPass);
            renderPass.setUniform("DynamicTransforms", dynamicTransforms);
            renderPass.bindTexture("Sampler0", texture.getTextureView(), texture.getSampler());
            renderPass.setVertexBuffer(0, Objects.requireNonNull(vertexBuffer));
            // The shared index buffer may be reallocated by other users, so it is fetched each time,
            // together with its index type.
            var indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
            // QUADS vertices are drawn through a sequential index buffer, with six indices turning
            // each group of four vertices into two triangles.
            renderPass.setIndexBuffer(indices.getBuffer(SPRITE_COUNT * 6), indices.type());
            renderPass.drawIndexed(0, 0, SPRITE_COUNT * 6, 1);
        }

        // Restores the stack for later sky renderers; the transform was already captured in
        // dynamicTransforms, so popping here does not affect this draw.
        modelViewStack.popMatrix();
    }

    private static void build() {
        VertexFormat format = DefaultVertexFormat.POSITION_TEX_COLOR;
        // Sized for exactly 384 vertices, one per quad corner.
        try (var byteBufferBuilder = ByteBufferBuilder.exactlySized(format.getVertexSize() * SPRITE_COUNT * VERTICES_PER_SPRITE)) {
            BufferBuilder bufferBuilder = new BufferBuilder(byteBufferBuilder, VertexFormat.Mode.QUADS, format);
            for (int i = 0; i < SPRITE_COUNT; i++) {
                // The seed comes from the sprite index alone, so every build gives the same
                // layout; reordering the nextFloat calls below would move every sprite.
                RandomSource random = RandomSource.create(mix(i));
                float azimuth = random.nextFloat() * Mth.TWO_PI;
                // Mth.lerp takes the fraction first: a draw of 0.5 gives an elevation of -0.11
                // rad, and likewise a distance of 340 and a size of 250 below.
                float elevation = Mth.lerp(random.nextFloat(), MIN_ELEVATION, MAX_ELEVATION);
                float distance = Mth.lerp(random.nextFloat(), MIN_DISTANCE, MAX_DISTANCE);
                float size = Mth.lerp(random.nextFloat(), MIN_SIZE, MAX_SIZE);
                // Opacity ranges from 0.09 to 0.18 before the caller's alpha is applied.
                float alpha = BASE_ALPHA * (0.5f + random.nextFloat() * 0.5f);
                int color = alphaColor(alpha);

                float cosElevation = Mth.cos(elevation);
                // Unit vector from spherical angles, with elevation measured from the horizontal
                // plane and azimuth measured around Y.
                Vector3f outward = new Vector3f(cosElevation * Mth.cos(azimuth), Mth.sin(elevation), cosElevation * Mth.sin(azimuth));
                Vector3f center = new Vector3f(outward).mul(distance);
                Vector3f right = new Vector3f(outward).cross(WORLD_UP);
                // The cross product's length equals cos(elevation), which is at least about 0.92
                // inside this band, so the fallback only matters for elevations near straight up
                // or down.
                if (right.lengthSquared() < 1.0E-6f) {
                    right.set(1, 0, 0);
                }
                right.normalize();
                // right × outward lies in the quad's plane and points toward world up, so each
                // quad faces the origin squarely and stands upright.
                Vector3f up = new Vector3f(right).cross(outward).normalize();
                Vector3f halfRight = right.mul(size * 0.5f);
                Vector3f halfUp = up.mul(size * 0.5f * ASPECT);

                // Corners run bottom-left, bottom-right, top-right, top-left, with v = 0 on the
                // texture's top edge.
                addVertex(bufferBuilder, new Vector3f(center).sub(halfRight).sub(halfUp), 0, 1, color);
                addVertex(bufferBuilder, new Vector3f(center).add(halfRight).sub(halfUp), 1, 1, color);
                addVertex(bufferBuilder, new Vector3f(center).add(halfRight).add(halfUp), 1, 0, color);
                addVertex(bufferBuilder, new Vector3f(center).sub(halfRight).add(halfUp), 0, 0, color);
            }

            try (MeshData mesh = bufferBuilder.buildOrThrow()) {
                // The mesh bytes become the buffer's initial contents, and COPY_DST usage is
                // requested alongside VERTEX.
                vertexBuffer = RenderSystem.getDevice().createBuffer(() -> "SpaceFold fog volume vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, mesh.vertexBuffer());
            }
        }
        built = true;
    }

    private static void addVertex(BufferBuilder bufferBuilder, Vector3f position, float u, float v, int color) {
        bufferBuilder.addVertex(position.x, position.y, position.z).setUv(u, v).setColor(color);
    }

    private static int alphaColor(float alpha) {
        // Alpha in 0..1 becomes the top byte above the 24-bit mist colour; the (int) cast
        // truncates, so 0.18 × 255 = 45.9 gives 45.
        return ((int) (alpha * 255f)) << 24 | MIST_RGB;
    }

    /**
     * Scrambles an index into a 64-bit seed using an added constant and two xor-shift-multiply
     * rounds, so neighbouring indices give unrelated random streams.
     */
    private static long mix(long value) {
        long next = value + 0x9E3779B97F4A7C15L;
        next = (next ^ (next >>> 30)) * 0xBF58476D1CE4E5B9L;
        next = (next ^ (next >>> 27)) * 0x94D049BB133111EBL;
        return next ^ (next >>> 31);
    }
}
