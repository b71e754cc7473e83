// Stand-in for Minecraft's CreativeModeTab (the game is not served by any registry): a titled list of
// items in the creative inventory.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class CreativeModeTab {
	private final Component title;
	private final Supplier<ItemStack> icon;
	private final List<ItemStack> items = new ArrayList<>();

	private CreativeModeTab(Component title, Supplier<ItemStack> icon) {
		this.title = title;
		this.icon = icon;
	}

	public static Builder builder() {
		return new Builder();
	}

	public Component getDisplayName() {
		return title;
	}

	public ItemStack getIconItem() {
		return icon.get();
	}

	/**
	 * Nothing in this stub fills the list, while Minecraft builds it from the tab's display-items
	 * generator.
	 */
	public List<ItemStack> getDisplayItems() {
		return items;
	}

	public static final class Builder {
		private Component title = Component.empty();
		private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;

		public Builder title(Component title) {
			this.title = title;
			return this;
		}

		public Builder icon(Supplier<ItemStack> icon) {
			this.icon = icon;
			return this;
		}

		public CreativeModeTab build() {
			return new CreativeModeTab(title, icon);
		}
	}
}
