// Stand-in for Minecraft's ModelFeatureRenderer (the game is not served by any registry): only its
// crumbling overlay type is used.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
	/** How far a block is broken, drawn over its model. */
	public record CrumblingOverlay(int progress) {
	}
}
