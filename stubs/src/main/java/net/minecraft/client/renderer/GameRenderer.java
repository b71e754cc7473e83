// Stand-in for Minecraft's GameRenderer (the game is not served by any registry): the frame's lighting
// and feature drawing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;

public class GameRenderer {
	private final Lighting lighting = new Lighting();
	private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher(new SubmitNodeStorage(), MultiBufferSource.immediate(new ByteBufferBuilder(786432)));

	public Lighting getLighting() {
		return lighting;
	}

	public FeatureRenderDispatcher getFeatureRenderDispatcher() {
		return featureRenderDispatcher;
	}
}
