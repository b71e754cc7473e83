// Stand-in for Minecraft's AbstractContainerScreen (the game is not served by any registry): a screen
// showing a menu's slots over a background image; the hovered slot's item shows its tooltip.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
	protected int imageWidth = 176;
	protected int imageHeight = 166;
	protected int titleLabelX = 8;
	protected int titleLabelY = 6;
	protected final T menu;
	protected @Nullable Slot hoveredSlot;
	protected int leftPos;
	protected int topPos;

	public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
		super(title);
		this.menu = menu;
	}

	@Override
	protected void init() {
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	@Override
	public T getMenu() {
		return menu;
	}

	/** Each client tick while the screen is open. */
	@Override
	public void tick() {
		super.tick();
	}

	/** The slot under the mouse in the last frame. */
	public @Nullable Slot getHoveredSlot() {
		return hoveredSlot;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.text(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0xFF404040, false);
		hoveredSlot = null;
		for (Slot slot : menu.slots) {
			if (!slot.isActive()) {
				continue;
			}
			graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
			if (isHovering(slot, mouseX, mouseY)) {
				hoveredSlot = slot;
			}
		}
		if (hoveredSlot != null && hoveredSlot.hasItem()) {
			ItemStack stack = hoveredSlot.getItem();
			graphics.setComponentTooltipForNextFrame(font, getTooltipFromContainerItem(stack), Optional.empty(), mouseX, mouseY);
		}
	}

	private boolean isHovering(Slot slot, double mouseX, double mouseY) {
		double x = mouseX - leftPos;
		double y = mouseY - topPos;
		return x >= slot.x - 1 && x < slot.x + 16 + 1 && y >= slot.y - 1 && y < slot.y + 16 + 1;
	}

	protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
		return getTooltipFromItem(minecraft, stack);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/** Closing the screen closes the menu, here and on the server. */
	@Override
	public void onClose() {
		Objects.requireNonNull(minecraft.player).closeContainer();
		super.onClose();
	}
}
