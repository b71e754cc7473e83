/*
 * Attaches an integer outline colour to a block outline render state through a Fabric render-state
 * data key, and reads it back with a caller-supplied fallback.
 */
package snownee.spacefold.client;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;

public final class BlockOutlineColors {
	private static final RenderStateDataKey<Integer> COLOR = RenderStateDataKey.create(() -> "spacefold:block_outline_color");

	private BlockOutlineColors() {
	}

	public static void setColor(final BlockOutlineRenderState state, final int color) {
		state.setData(COLOR, color);
	}

	/**
	 * Returns the fallback whenever setColor was not called on this state.
	 */
	public static int getColor(final BlockOutlineRenderState state, final int fallback) {
		return state.getDataOrDefault(COLOR, fallback);
	}
}
