// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and synced data. broadcastChanges hands
// the menu to its synchronizer, which copies it to the client's copy.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
	public final NonNullList<Slot> slots = NonNullList.create();
	private final List<ContainerData> dataSlots = new ArrayList<>();
	private final @Nullable MenuType<?> menuType;
	public final int containerId;
	private @Nullable Synchronizer synchronizer;

	protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		if (menuType == null) {
			throw new UnsupportedOperationException("Unable to construct this menu by type");
		}
		return menuType;
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	/** The 27 main slots, then the 9 hotbar slots 58 pixels below them. */
	protected void addStandardInventorySlots(Inventory inventory, int left, int top) {
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			addSlot(new Slot(inventory, column, left + column * 18, top + 58));
		}
	}

	protected void addDataSlots(ContainerData data) {
		dataSlots.add(data);
	}

	public List<ContainerData> getDataSlots() {
		return dataSlots;
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public void setSynchronizer(@Nullable Synchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	public void broadcastChanges() {
		if (synchronizer != null) {
			synchronizer.sync(this);
		}
	}

	public boolean clickMenuButton(Player player, int buttonId) {
		return false;
	}

	public abstract ItemStack quickMoveStack(Player player, int index);

	public abstract boolean stillValid(Player player);

	public void removed(Player player) {
	}

	/**
	 * Moves as much of the stack as fits into slots start (inclusive) to end (exclusive), merging
	 * into matching stacks first; true if anything moved.
	 */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
			for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
				Slot slot = slots.get(reverse ? end - 1 - i : start + i);
				ItemStack existing = slot.getItem();
				if (pass == 0 && !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
					int fit = Math.min(stack.getCount(), slot.getMaxStackSize(existing) - existing.getCount());
					if (fit > 0) {
						existing.grow(fit);
						stack.shrink(fit);
						slot.setChanged();
						moved = true;
					}
				} else if (pass == 1 && existing.isEmpty() && slot.mayPlace(stack)) {
					slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
					moved = true;
				}
			}
		}
		return moved;
	}

	/** Copies a server menu's state to its client copy. */
	@FunctionalInterface
	public interface Synchronizer {
		void sync(AbstractContainerMenu menu);
	}
}
