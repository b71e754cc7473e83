// Stand-in for Minecraft's Inventory: a player's 36 slots (hotbar first), armour and off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
	public static final int MAIN_SIZE = 36;
	public static final int OFFHAND_SLOT = 40;

	public final Player player;
	private int selected;

	public Inventory(Player player) {
		super(41);
		this.player = player;
	}

	public int getSelectedSlot() {
		return selected;
	}

	public void setSelectedSlot(int selected) {
		this.selected = selected;
	}

	public ItemStack getSelectedItem() {
		return getItem(selected);
	}

	public void setSelectedItem(ItemStack stack) {
		setItem(selected, stack);
	}

	/**
	 * Merges into matching stacks first, then fills empty main slots; what fits is taken off the
	 * given stack. True when all of it fitted.
	 */
	public boolean add(ItemStack stack) {
		for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
			ItemStack existing = getItem(slot);
			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
				int moved = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
				if (moved > 0) {
					existing.grow(moved);
					stack.shrink(moved);
				}
			}
		}
		for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
			if (getItem(slot).isEmpty()) {
				setItem(slot, stack.split(getMaxStackSize(stack)));
			}
		}
		return stack.isEmpty();
	}

	/** Whether a stack of the same item and components is anywhere in the inventory. */
	public boolean contains(ItemStack stack) {
		for (int slot = 0; slot < getContainerSize(); slot++) {
			ItemStack existing = getItem(slot);
			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
				return true;
			}
		}
		return false;
	}
}
