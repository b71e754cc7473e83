// Stand-in for Fabric API's ModelModifier (Fabric API is not served by any registry): callbacks that
// replace models while they load.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public interface ModelModifier {
	/** Called for each block state's model as it is loaded; returns the model to use. */
	@FunctionalInterface
	interface OnLoadBlock {
		BlockStateModel.UnbakedRoot modifyModelOnLoad(BlockStateModel.UnbakedRoot model, Context context);

		interface Context {
			BlockState state();
		}
	}

	/** Called for each item's model before it is baked; returns the model to bake. */
	@FunctionalInterface
	interface BeforeBakeItem {
		ItemModel.Unbaked modifyModelBeforeBake(ItemModel.Unbaked model, Context context);

		interface Context {
			Identifier itemId();
		}
	}
}
