package snownee.spacefold.client.particle;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Translucent quad geometry with depth testing but no depth writes, like BeamRenderType. The rod boxes
 * of CubeParticleRenderState wind outward, so back faces are culled.
 * <p>
 * Uses the {@code core/position_color} shader, so vertices carry only position and color.
 */
public final class CubeRenderType {
    /**
     * Registered once, when the class loads.
     */
    private static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withLocation("pipeline/spacefold_cube")
            .build());

    public static final RenderType TYPE = RenderType.create("spacefold_cube",
            RenderSetup.builder(PIPELINE).createRenderSetup());

    private CubeRenderType() {
    }

    /** Calling this loads the class, which registers the pipeline. */
    @SuppressWarnings("EmptyMethod")
    public static void bootstrap() {
    }
}
