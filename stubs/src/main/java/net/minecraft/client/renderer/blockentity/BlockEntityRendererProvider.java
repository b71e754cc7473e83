// Stand-in for Minecraft's BlockEntityRendererProvider (the game is not served by any registry): makes a
// block entity type's renderer, from what the game offers renderers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
	BlockEntityRenderer<T, S> create(Context context);

	record Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, ItemModelResolver itemModelResolver, EntityRenderDispatcher entityRenderer) {
	}
}
