// Stand-in for Minecraft's SpecialModelWrapper (the game is not served by any registry): an item drawn
// by a special renderer, with the argument it takes from the stack.
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public record SpecialModelWrapper<T>(Identifier base, @Nullable SpecialModelRenderer<T> renderer) implements ItemModel {
	@Override
	public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext, @Nullable Level level, @Nullable LivingEntity owner, int seed) {
		if (renderer != null) {
			output.newLayer().setupSpecialModel(renderer, renderer.extractArgument(stack));
		}
	}

	public record Unbaked(Identifier base, SpecialModelRenderer.Unbaked<?> specialModel) implements ItemModel.Unbaked {
		@Override
		public ItemModel bake() {
			return new SpecialModelWrapper<>(base, specialModel.bake(new SpecialModelRenderer.BakingContext()));
		}
	}
}
