// Stand-in for Minecraft's GuiElementRenderState (the game is not served by any registry): one element of
// a GUI frame, drawn with a pipeline and textures.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jspecify.annotations.Nullable;

public interface GuiElementRenderState {
	RenderPipeline pipeline();

	TextureSetup textureSetup();

	@Nullable ScreenRectangle scissorArea();
}
