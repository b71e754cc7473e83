// Stand-in for Minecraft's BlockStateModelSet (the game is not served by any registry): the baked model
// of each block state, baked when first asked for.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
	private final Map<BlockState, BlockStateModel> models = new HashMap<>();
	private final Function<BlockState, BlockStateModel> baker;

	public BlockStateModelSet(Function<BlockState, BlockStateModel> baker) {
		this.baker = baker;
	}

	public BlockStateModel get(BlockState state) {
		BlockStateModel model = models.get(state);
		if (model == null) {
			model = baker.apply(state);
			models.put(state, model);
		}
		return model;
	}
}
