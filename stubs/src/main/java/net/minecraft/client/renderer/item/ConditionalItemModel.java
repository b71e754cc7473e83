// Stand-in for Minecraft's ConditionalItemModel (the game is not served by any registry): one of two
// item models, chosen by a property of the stack.
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public record ConditionalItemModel(ConditionalItemModelProperty property, ItemModel onTrue, ItemModel onFalse) implements ItemModel {
	@Override
	public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext, @Nullable Level level, @Nullable LivingEntity owner, int seed) {
		(property.get(stack, level, owner, seed, displayContext) ? onTrue : onFalse).update(output, stack, resolver, displayContext, level, owner, seed);
	}

	public record Unbaked(ConditionalItemModelProperty property, ItemModel.Unbaked onTrue, ItemModel.Unbaked onFalse) implements ItemModel.Unbaked {
		@Override
		public ItemModel bake() {
			return new ConditionalItemModel(property, onTrue.bake(), onFalse.bake());
		}
	}
}
