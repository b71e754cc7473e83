// Stand-in for Fabric API's PictureInPictureRendererRegistry (Fabric API is not served by any registry):
// factories of picture-in-picture renderers the game's GUI renderer is built with.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

public final class PictureInPictureRendererRegistry {
	private static final List<Factory> FACTORIES = new ArrayList<>();

	private PictureInPictureRendererRegistry() {
	}

	public static void register(Factory factory) {
		FACTORIES.add(factory);
	}

	/** The registered factories, for the game. */
	public static List<Factory> factories() {
		return Collections.unmodifiableList(FACTORIES);
	}

	@FunctionalInterface
	public interface Factory {
		PictureInPictureRenderer<?> create(Context context);
	}

	public record Context(MultiBufferSource.BufferSource bufferSource) {
	}
}
