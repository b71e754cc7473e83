// Stand-in for Minecraft's CompositeModel (the game is not served by any registry): several item models
// drawn on top of each other.
package net.minecraft.client.renderer.item;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public record CompositeModel(List<ItemModel> models) implements ItemModel {
	@Override
	public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext, @Nullable Level level, @Nullable LivingEntity owner, int seed) {
		for (ItemModel model : models) {
			model.update(output, stack, resolver, displayContext, level, owner, seed);
		}
	}

	public record Unbaked(List<ItemModel.Unbaked> models) implements ItemModel.Unbaked {
		@Override
		public ItemModel bake() {
			return new CompositeModel(models.stream().map(ItemModel.Unbaked::bake).toList());
		}
	}
}
