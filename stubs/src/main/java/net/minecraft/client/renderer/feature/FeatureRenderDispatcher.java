// Stand-in for Minecraft's FeatureRenderDispatcher (the game is not served by any registry): draws the
// submitted features into its buffers, then clears the submissions.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
	private final SubmitNodeStorage submitNodeStorage;
	private final MultiBufferSource.BufferSource bufferSource;
	private int renderedItems;

	public FeatureRenderDispatcher(SubmitNodeStorage submitNodeStorage, MultiBufferSource.BufferSource bufferSource) {
		this.submitNodeStorage = submitNodeStorage;
		this.bufferSource = bufferSource;
	}

	public SubmitNodeStorage getSubmitNodeStorage() {
		return submitNodeStorage;
	}

	/** Where the custom geometry was drawn; the draws stay readable. */
	public MultiBufferSource.BufferSource bufferSource() {
		return bufferSource;
	}

	/** Items drawn so far; their models are not meshed. */
	public int renderedItems() {
		return renderedItems;
	}

	public void renderAllFeatures() {
		for (var submit : submitNodeStorage.customGeometry()) {
			submit.renderer().render(submit.pose(), bufferSource.getBuffer(submit.renderType()));
		}
		renderedItems += submitNodeStorage.items().size();
		bufferSource.endBatch();
		submitNodeStorage.clear();
	}
}
