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
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

import snownee.spacefold.SpaceFold;

/**
 * Each star is one small quad facing the origin, on a sphere around the camera. The stars are placed
 * once from a fixed seed, so the sky is the same every time; brightness only fades them.
 */
public final class StarField {
    /**
     * Translucent, with a depth test but no depth write, like the fog and the meteors drawn after it.
     */
    public static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
            .withLocation(SpaceFold.id("pipeline/spacefold_stars"))
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withCull(false)
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .build());
    private static final long SEED = 10842L;
    /** Each star is one quad, so 1500 stars give 6000 vertices and 9000 indices. */
    private static final int STAR_COUNT = 1500;
    private static final float DISTANCE = 100f;
    private static final float MIN_HALF_SIZE = 0.15f;
    private static final float MAX_HALF_SIZE = 0.35f;
    /** Dimmest star opacity; the brightest is fully opaque. */
    private static final float MIN_ALPHA = 0.35f;
    private static final Vector3f WORLD_UP = new Vector3f(0, 1, 0);

    private static @Nullable GpuBuffer vertexBuffer;

    private StarField() {
    }

    /**
     * @param brightness star opacity (0..1); at 0 only the clear happens
     * @param clearArgb  the backdrop colour the sky target is cleared to first
     */
    public static void render(PoseStack poseStack, float brightness, int clearArgb) {
        Minecraft minecraft = Minecraft.getInstance();
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.pushMatrix();
        modelViewStack.mul(poseStack.last().pose());
        // Brightness goes in as the alpha modulator, so fading never rebuilds the mesh.
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms().writeTransform(
                modelViewStack,
                new Vector4f(1, 1, 1, brightness),
                new Vector3f(),
                new Matrix4f());
        // The pass clears colour and depth first, so everything drawn after it starts from the backdrop.
        try (RenderPass renderPass = RenderSystem.getDevice()
                .createCommandEncoder()
                .createRenderPass(() -> "SpaceFold star field", SkyTarget.color(minecraft), OptionalInt.of(clearArgb), SkyTarget.depth(minecraft), OptionalDouble.of(1.0))) {
            if (brightness > 0f) {
                if (vertexBuffer == null) {
                    vertexBuffer = build();
                }
                // The shared index buffer may be reallocated by other users, so it is fetched each time.
                var indices = RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
                GpuBuffer indexBuffer = indices.getBuffer(STAR_COUNT * 6);
                renderPass.setPipeline(PIPELINE);
                RenderSystem.bindDefaultUniforms(renderPass);
                renderPass.setUniform("DynamicTransforms", dynamicTransforms);
                renderPass.setVertexBuffer(0, Objects.requireNonNull(vertexBuffer));
                renderPass.setIndexBuffer(indexBuffer, indices.type());
                renderPass.drawIndexed(0, 0, STAR_COUNT * 6, 1);
            }
        }
        modelViewStack.popMatrix();
    }

    private static GpuBuffer build() {
        VertexFormat format = DefaultVertexFormat.POSITION_COLOR;
        try (var byteBufferBuilder = ByteBufferBuilder.exactlySized(format.getVertexSize() * STAR_COUNT * 4)) {
            BufferBuilder bufferBuilder = new BufferBuilder(byteBufferBuilder, VertexFormat.Mode.QUADS, format);
            RandomSource random = RandomSource.create(SEED);
            for (int i = 0; i < STAR_COUNT; i++) {
                // A uniform direction on the sphere: height uniform in -1..1, angle uniform around it.
                float height = random.nextFloat() * 2f - 1f;
                float angle = random.nextFloat() * Mth.TWO_PI;
                float ring = (float) Math.sqrt(1f - height * height);
                Vector3f outward = new Vector3f(ring * Mth.cos(angle), height, ring * Mth.sin(angle));
                float halfSize = Mth.lerp(random.nextFloat(), MIN_HALF_SIZE, MAX_HALF_SIZE);
                int color = (int) (Mth.lerp(random.nextFloat(), MIN_ALPHA, 1f) * 255f) << 24 | 0xFFFFFF;

                Vector3f center = new Vector3f(outward).mul(DISTANCE);
                Vector3f right = new Vector3f(outward).cross(WORLD_UP);
                // Straight up or down the cross product vanishes, and any horizontal axis will do.
                if (right.lengthSquared() < 1.0E-6f) {
                    right.set(1, 0, 0);
                }
                right.normalize().mul(halfSize);
                Vector3f up = new Vector3f(right).cross(outward).normalize().mul(halfSize);

                addVertex(bufferBuilder, new Vector3f(center).sub(right).sub(up), color);
                addVertex(bufferBuilder, new Vector3f(center).add(right).sub(up), color);
                addVertex(bufferBuilder, new Vector3f(center).add(right).add(up), color);
                addVertex(bufferBuilder, new Vector3f(center).sub(right).add(up), color);
            }
            try (MeshData mesh = bufferBuilder.buildOrThrow()) {
                return RenderSystem.getDevice().createBuffer(() -> "SpaceFold star field vertices", GpuBuffer.USAGE_VERTEX, mesh.vertexBuffer());
            }
        }
    }

    private static void addVertex(BufferBuilder bufferBuilder, Vector3f position, int color) {
        bufferBuilder.addVertex(position.x, position.y, position.z).setColor(color);
    }
}
