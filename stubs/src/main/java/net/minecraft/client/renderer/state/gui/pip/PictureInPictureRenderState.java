// Stand-in for Minecraft's PictureInPictureRenderState (the game is not served by any registry): a GUI
// rectangle whose content a picture-in-picture renderer draws into its own texture.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

public interface PictureInPictureRenderState {
	int x0();

	int y0();

	int x1();

	int y1();

	float scale();

	@Nullable ScreenRectangle scissorArea();

	@Nullable ScreenRectangle bounds();

	default Matrix3x2f pose() {
		return new Matrix3x2f();
	}

	/** The rectangle, cut to the scissor area when there is one; null when nothing of it shows. */
	static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea) {
		ScreenRectangle rectangle = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
		return scissorArea != null ? scissorArea.intersection(rectangle) : rectangle;
	}
}
