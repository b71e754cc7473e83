/*
 * Holds the per-frame values for the fading sky backdrop: the target rectangle, scale, fade and
 * field-of-view progress, an extra rotation and an optional scissor.
 */
package snownee.spacefold.client.room;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.jspecify.annotations.Nullable;

/** 全屏星空+虚空的进出场背景。 */
public record RoomSkyRenderState(
		int x0, int y0, int x1, int y1,
		float scale,
		/** 0~1 的过渡因子：0 为透明，1 为完全显示。 */
		float progress, float fovProgress, float rotation,
		@Nullable ScreenRectangle scissorArea,
		@Nullable ScreenRectangle bounds
) implements PictureInPictureRenderState {
	/**
	 * Derives bounds from the rectangle and the scissor with
	 * PictureInPictureRenderState.getBounds.
	 */
	public RoomSkyRenderState(int x0, int y0, int x1, int y1, float scale, float progress, float fovProgress, float rotation, @Nullable ScreenRectangle scissor) {
		this(x0, y0, x1, y1, scale, progress, fovProgress, rotation, scissor,
				PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissor));
	}
}
