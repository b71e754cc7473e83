// Stand-in for Minecraft's PictureInPictureRenderer (the game is not served by any registry): draws one
// kind of picture-in-picture state into its own texture, then blits that texture into the GUI frame.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.jspecify.annotations.Nullable;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> implements AutoCloseable {
	protected final MultiBufferSource.BufferSource bufferSource;
	private @Nullable GpuTexture texture;
	private @Nullable GpuTextureView textureView;
	private @Nullable GpuTexture depthTexture;
	private @Nullable GpuTextureView depthTextureView;
	private int renderCount;

	protected PictureInPictureRenderer(MultiBufferSource.BufferSource bufferSource) {
		this.bufferSource = bufferSource;
	}

	/**
	 * Renders the state into the texture (made or resized to the state's size in window pixels) unless
	 * the texture already holds it, then blits it.
	 */
	public void prepare(T state, GuiRenderState guiRenderState, int guiScale) {
		int width = (state.x1() - state.x0()) * guiScale;
		int height = (state.y1() - state.y0()) * guiScale;
		boolean resized = texture == null || texture.getWidth(0) != width || texture.getHeight(0) != height;
		if (!resized && textureIsReadyToBlit(state)) {
			blitTexture(state, guiRenderState);
			return;
		}
		if (resized) {
			releaseTextures();
			var device = RenderSystem.getDevice();
			texture = device.createTexture(() -> "UI " + getTextureLabel() + " texture", width, height, 1);
			textureView = device.createTextureView(texture);
			depthTexture = device.createTexture(() -> "UI " + getTextureLabel() + " depth texture", width, height, 1);
			depthTextureView = device.createTextureView(depthTexture);
		}
		RenderSystem.outputColorTextureOverride = textureView;
		RenderSystem.outputDepthTextureOverride = depthTextureView;
		try {
			PoseStack poseStack = new PoseStack();
			poseStack.translate(width / 2.0F, getTranslateY(height, guiScale), 0.0F);
			float scale = guiScale * state.scale();
			poseStack.scale(scale, scale, -scale);
			renderToTexture(state, poseStack);
			bufferSource.endBatch();
			renderCount++;
		} finally {
			RenderSystem.outputColorTextureOverride = null;
			RenderSystem.outputDepthTextureOverride = null;
		}
		blitTexture(state, guiRenderState);
	}

	protected void blitTexture(T state, GuiRenderState guiRenderState) {
		guiRenderState.addBlitToCurrentLayer(new BlitRenderState(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA,
				TextureSetup.singleTexture(textureView, RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST)),
				state.pose(), state.x0(), state.y0(), state.x1(), state.y1(), 0.0F, 1.0F, 1.0F, 0.0F, -1, state.scissorArea()));
	}

	/** Whether the texture still holds this state's picture, so that it need not be drawn again. */
	protected boolean textureIsReadyToBlit(T state) {
		return false;
	}

	protected float getTranslateY(int height, int guiScale) {
		return height;
	}

	/** How many times a state was drawn into the texture. */
	public int renderCount() {
		return renderCount;
	}

	private void releaseTextures() {
		if (textureView != null) {
			textureView.close();
		}
		if (texture != null) {
			texture.close();
		}
		if (depthTextureView != null) {
			depthTextureView.close();
		}
		if (depthTexture != null) {
			depthTexture.close();
		}
		texture = null;
		textureView = null;
		depthTexture = null;
		depthTextureView = null;
	}

	@Override
	public void close() {
		releaseTextures();
	}

	public abstract Class<T> getRenderStateClass();

	protected abstract void renderToTexture(T state, PoseStack poseStack);

	protected abstract String getTextureLabel();
}
