// Stand-in for Minecraft's BlockModelResolver (the game is not served by any registry): fills a block
// model render state for a block state; only blocks drawn as models have one in the stand-in.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
	private final ModelManager modelManager;

	public BlockModelResolver(ModelManager modelManager) {
		this.modelManager = modelManager;
	}

	public void update(BlockModelRenderState output, BlockState state, BlockDisplayContext context) {
		output.clear();
		if (state.getRenderShape() == RenderShape.MODEL) {
			output.setupModel(modelManager.getBlockStateModelSet().get(state));
		}
	}
}
