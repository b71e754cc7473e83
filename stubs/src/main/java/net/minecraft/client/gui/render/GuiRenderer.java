// Stand-in for Minecraft's GuiRenderer (the game is not served by any registry): at the end of a GUI
// frame, runs the picture-in-picture renderer for each picture-in-picture state of the frame.
package net.minecraft.client.gui.render;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderer implements AutoCloseable {
	private final Map<Class<?>, PictureInPictureRenderer<?>> pictureInPictureRenderers = new HashMap<>();

	public GuiRenderer(List<PictureInPictureRenderer<?>> renderers) {
		for (PictureInPictureRenderer<?> renderer : renderers) {
			pictureInPictureRenderers.put(renderer.getRenderStateClass(), renderer);
		}
	}

	public void render(GuiRenderState state, int guiScale) {
		for (PictureInPictureRenderState picture : List.copyOf(state.picturesInPicture)) {
			prepare(picture, state, guiScale);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends PictureInPictureRenderState> void prepare(T picture, GuiRenderState state, int guiScale) {
		var renderer = (PictureInPictureRenderer<T>) pictureInPictureRenderers.get(picture.getClass());
		if (renderer != null) {
			renderer.prepare(picture, state, guiScale);
		}
	}

	public Map<Class<?>, PictureInPictureRenderer<?>> renderers() {
		return pictureInPictureRenderers;
	}

	@Override
	public void close() {
		pictureInPictureRenderers.values().forEach(PictureInPictureRenderer::close);
	}
}
