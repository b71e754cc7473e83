// Stand-in for Minecraft's RenderSetup (the game is not served by any registry): what a render type
// draws with.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record RenderSetup(RenderPipeline pipeline) {
	public static RenderSetupBuilder builder(RenderPipeline pipeline) {
		return new RenderSetupBuilder(pipeline);
	}

	public static final class RenderSetupBuilder {
		private final RenderPipeline pipeline;

		private RenderSetupBuilder(RenderPipeline pipeline) {
			this.pipeline = pipeline;
		}

		public RenderSetup createRenderSetup() {
			return new RenderSetup(pipeline);
		}
	}
}
