// Stand-in for Minecraft's Inventory: a player's 36 slots (hotbar first) and off hand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public static final int MAIN_SIZE = 36;
	public static final int OFFHAND_SLOT = 40;

	public final Player player;
	private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
	private int selected;

	public Inventory(Player player) {
		this.player = player;
	}

	public int getSelectedSlot() {
		return selected;
	}

	public void setSelectedSlot(int selected) {
		this.selected = selected;
	}

	public ItemStack getSelectedItem() {
		return items.get(selected);
	}

	public void setSelectedItem(ItemStack stack) {
		items.set(selected, stack);
	}

	/**
	 * Merges into matching stacks first, then fills empty main slots; what fits is taken off the
	 * given stack. True when all of it fitted.
	 */
	public boolean add(ItemStack stack) {
		for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
			ItemStack existing = items.get(slot);
			if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
				int moved = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
				if (moved > 0) {
					existing.grow(moved);
					stack.shrink(moved);
				}
			}
		}
		for (int slot = 0; slot < MAIN_SIZE && !stack.isEmpty(); slot++) {
			if (items.get(slot).isEmpty()) {
				items.set(slot, stack.split(getMaxStackSize(stack)));
			}
		}
		return stack.isEmpty();
	}

	/** Whether a stack of the same item and components is anywhere in the inventory. */
	public boolean contains(ItemStack stack) {
		return items.stream().anyMatch(existing -> !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack));
	}

	@Override
	public int getContainerSize() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		return getItem(slot).split(amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = getItem(slot);
		items.set(slot, ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items.set(slot, stack);
	}

	@Override
	public void setChanged() {
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public void clearContent() {
		items.replaceAll(stack -> ItemStack.EMPTY);
	}
}
