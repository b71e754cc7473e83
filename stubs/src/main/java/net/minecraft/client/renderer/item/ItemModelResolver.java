// Stand-in for Minecraft's ItemModelResolver (the game is not served by any registry): fills an item
// render state from the item's baked model.
package net.minecraft.client.renderer.item;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Fills an item render state using the model at the item's registry id, not Minecraft's item model
 * component.
 */
public class ItemModelResolver {
	private final ModelManager modelManager;

	public ItemModelResolver(ModelManager modelManager) {
		this.modelManager = modelManager;
	}

	public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext, @Nullable Level level, @Nullable LivingEntity owner, int seed) {
		output.clear();
		if (stack.isEmpty()) {
			return;
		}
		output.displayContext = displayContext;
		output.stack = stack;
		Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (id != null) {
			modelManager.getItemModel(id).update(output, stack, this, displayContext, level, owner, seed);
		}
	}
}
