// Stand-in for Minecraft's RenderPipelines (the game is not served by any registry): the game's
// pipelines, and the list that mods add theirs to.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public final class RenderPipelines {
	private static final List<RenderPipeline> PIPELINES = new ArrayList<>();

	/**
	 * The snippet is built empty, so it declares no uniforms; the game's matrices-and-projection
	 * snippet declares the DynamicTransforms and Projection uniform buffers that pipelines built
	 * from it bind.
	 */
	public static final RenderPipeline.Snippet MATRICES_PROJECTION_SNIPPET = RenderPipeline.builder().buildSnippet();
	public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
			.withLocation("pipeline/gui_textured")
			.withVertexShader("core/position_tex_color")
			.withFragmentShader("core/position_tex_color")
			.withSampler("Sampler0")
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
			.build());
	public static final RenderPipeline GUI_TEXTURED_PREMULTIPLIED_ALPHA = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
			.withLocation("pipeline/gui_textured_premultiplied_alpha")
			.withVertexShader("core/position_tex_color")
			.withFragmentShader("core/position_tex_color")
			.withSampler("Sampler0")
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT_PREMULTIPLIED_ALPHA))
			.withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
			.build());
	public static final RenderPipeline SUNRISE_SUNSET = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
			.withLocation("pipeline/sunrise_sunset")
			.withVertexShader("core/position_color")
			.withFragmentShader("core/position_color")
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withVertexFormat(DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.TRIANGLE_FAN)
			.build());
	public static final RenderPipeline ENTITY_CUTOUT = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
			.withLocation("pipeline/entity_cutout")
			.withVertexShader("core/entity")
			.withFragmentShader("core/entity")
			.withSampler("Sampler0")
			.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
			.build());
	public static final RenderPipeline ENTITY_TRANSLUCENT = register(RenderPipeline.builder(MATRICES_PROJECTION_SNIPPET)
			.withLocation("pipeline/entity_translucent")
			.withVertexShader("core/entity")
			.withFragmentShader("core/entity")
			.withSampler("Sampler0")
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withVertexFormat(DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS)
			.build());

	private RenderPipelines() {
	}

	public static RenderPipeline register(RenderPipeline pipeline) {
		PIPELINES.add(pipeline);
		return pipeline;
	}

	public static List<RenderPipeline> getStaticPipelines() {
		return PIPELINES;
	}
}
