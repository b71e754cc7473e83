// Stand-in for Minecraft's ItemModel (the game is not served by any registry): a baked item model that
// fills an item render state for a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public interface ItemModel {
	void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver, ItemDisplayContext displayContext, @Nullable Level level, @Nullable LivingEntity owner, int seed);

	/** An item model as loaded, before baking. */
	interface Unbaked {
		ItemModel bake();
	}
}
