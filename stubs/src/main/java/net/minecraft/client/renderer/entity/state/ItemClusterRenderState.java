// Stand-in for Minecraft's ItemClusterRenderState (the game is not served by any registry): an item
// drawn as a small pile of copies.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class ItemClusterRenderState extends EntityRenderState {
	public final ItemStackRenderState item = new ItemStackRenderState();
	public int count;
	public int seed;

	/** How many copies a stack of this size shows. */
	public static int getRenderedAmount(int stackCount) {
		if (stackCount <= 1) {
			return 1;
		} else if (stackCount <= 16) {
			return 2;
		} else if (stackCount <= 32) {
			return 3;
		} else if (stackCount <= 48) {
			return 4;
		}
		return 5;
	}

	/** A seed for the copies' offsets that depends only on the item. */
	public static int getSeedForItemStack(ItemStack stack) {
		return stack.isEmpty() ? 187 : String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode();
	}

	public boolean isEmpty() {
		return item.isEmpty();
	}
}
