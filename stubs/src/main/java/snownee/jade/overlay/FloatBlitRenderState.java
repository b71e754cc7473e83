// Stand-in for Jade's FloatBlitRenderState (Jade is not served by any registry), written from the mod's call
// sites: a textured rectangle of a GUI frame with float corners, kept in the frame's GuiRenderState.
package snownee.jade.overlay;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.joml.Matrix3x2fc;
import org.jspecify.annotations.Nullable;

public record FloatBlitRenderState(
		RenderPipeline pipeline,
		TextureSetup textureSetup,
		Matrix3x2fc pose,
		float x0,
		float y0,
		float x1,
		float y1,
		float u0,
		float u1,
		float v0,
		float v1,
		int color,
		@Nullable ScreenRectangle scissorArea) implements GuiElementRenderState {
}
