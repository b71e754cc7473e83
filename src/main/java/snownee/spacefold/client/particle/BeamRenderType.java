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
 * Translucent, unculled triangle geometry with depth testing but no depth
 * writes, used to draw the beam pyramids.
 * <p>
 * Uses the {@code core/position_color} shader, so vertices carry only
 * position and color.
 */
public final class BeamRenderType {
    /**
     * Registered once, when the class loads. Depth is tested but not written, so overlapping
     * translucent beams do not hide each other. With culling off, faces show from both sides
     * whatever their winding.
     */
    private static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_PROJECTION_SNIPPET)
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLES)
            .withCull(false)
            .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
            .withLocation("pipeline/spacefold_beam")
            .build());

    /**
     * Built from the pipeline above, so this field also depends on the class being loaded.
     */
    public static final RenderType TYPE = RenderType.create("spacefold_beam",
            RenderSetup.builder(PIPELINE).createRenderSetup());

    private BeamRenderType() {
    }

    /** Calling this loads the class, which registers the pipeline. */
    @SuppressWarnings("EmptyMethod")
    public static void bootstrap() {
    }
}
