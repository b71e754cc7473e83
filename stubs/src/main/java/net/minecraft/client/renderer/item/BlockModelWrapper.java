// Stand-in for Minecraft's BlockModelWrapper (the game is not served by any registry): an item drawn
// with a model file.
package net.minecraft.client.renderer.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public record BlockModelWrapper(Identifier model) implements ItemModel {
	@Override
	public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext, @Nullable Level level, @Nullable LivingEntity owner, int seed) {
		output.newLayer().setupModel(model);
	}

	public record Unbaked(Identifier model) implements ItemModel.Unbaked {
		@Override
		public ItemModel bake() {
			return new BlockModelWrapper(model);
		}
	}
}
