// Stand-in for Minecraft's RenderType (the game is not served by any registry): a named way of drawing
// buffered vertices, with its pipeline's format and mode.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderType {
	private final String name;
	private final RenderSetup setup;

	private RenderType(String name, RenderSetup setup) {
		this.name = name;
		this.setup = setup;
	}

	public static RenderType create(String name, RenderSetup setup) {
		return new RenderType(name, setup);
	}

	public String name() {
		return name;
	}

	public RenderPipeline pipeline() {
		return setup.pipeline();
	}

	public VertexFormat format() {
		return setup.pipeline().getVertexFormat();
	}

	public VertexFormat.Mode mode() {
		return setup.pipeline().getVertexFormatMode();
	}

	@Override
	public String toString() {
		return name;
	}
}
