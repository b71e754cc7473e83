// Stand-in for Minecraft's BlockDisplayContext (the game is not served by any registry): the context a
// block model is resolved in outside a level.
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
	private BlockDisplayContext() {
	}

	public static BlockDisplayContext create() {
		return new BlockDisplayContext();
	}
}
