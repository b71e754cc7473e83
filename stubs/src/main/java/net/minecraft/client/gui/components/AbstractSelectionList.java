// Stand-in for Minecraft's AbstractSelectionList (the game is not served by any registry): a vertical,
// scrollable list of equally tall entries. Entries are told their place whenever the list moves,
// resizes or scrolls; the visible ones draw inside the list's scissor.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * Unlike the game's list, this stub keeps no selected entry, so it has no selection highlight and
 * no selection accessors.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerWidget {
	private static final Identifier SCROLLER_SPRITE = Identifier.withDefaultNamespace("widget/scroller");
	private static final Identifier SCROLLER_BACKGROUND_SPRITE = Identifier.withDefaultNamespace("widget/scroller_background");
	protected static final int SCROLLBAR_WIDTH = 6;
	/** Space above the first row and below the last. */
	private static final int PADDING = 2;

	protected final Minecraft minecraft;
	protected final int itemHeight;
	protected int headerHeight;
	private final List<E> children = new ArrayList<>();
	private double scrollAmount;

	public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(0, y, width, height, CommonComponents.EMPTY);
		this.minecraft = minecraft;
		this.itemHeight = itemHeight;
	}

	@Override
	public final List<E> children() {
		return children;
	}

	protected int addEntry(E entry) {
		children.add(entry);
		repositionEntries();
		return children.size() - 1;
	}

	protected boolean removeEntry(E entry) {
		boolean removed = children.remove(entry);
		if (removed) {
			if (getFocused() == entry) {
				setFocused(null);
			}
			refreshScrollAmount();
		}
		return removed;
	}

	protected void clearEntries() {
		children.clear();
		setFocused(null);
		scrollAmount = 0;
	}

	public int getItemCount() {
		return children.size();
	}

	public int getRowWidth() {
		return 220;
	}

	public int getRowLeft() {
		return getX() + (getWidth() - getRowWidth()) / 2;
	}

	public int getRowRight() {
		return getRowLeft() + getRowWidth();
	}

	protected int getRowTop(int index) {
		return getY() + PADDING + headerHeight + index * itemHeight - (int) scrollAmount;
	}

	protected int getRowBottom(int index) {
		return getRowTop(index) + itemHeight;
	}

	protected int contentHeight() {
		return children.size() * itemHeight + headerHeight + PADDING * 2;
	}

	public int maxScrollAmount() {
		return Math.max(0, contentHeight() - getHeight());
	}

	public double scrollAmount() {
		return scrollAmount;
	}

	public void setScrollAmount(double amount) {
		scrollAmount = Mth.clamp(amount, 0, maxScrollAmount());
		repositionEntries();
	}

	public void refreshScrollAmount() {
		setScrollAmount(scrollAmount);
	}

	protected boolean scrollbarVisible() {
		return maxScrollAmount() > 0;
	}

	protected int scrollBarX() {
		return getRowRight() + SCROLLBAR_WIDTH;
	}

	public void updateSizeAndPosition(int width, int height, int x, int y) {
		setSize(width, height);
		setPosition(x, y);
		refreshScrollAmount();
	}

	public void updateSizeAndPosition(int width, int height, int y) {
		updateSizeAndPosition(width, height, 0, y);
	}

	/** Tells every entry where it is now. */
	protected void repositionEntries() {
		for (int i = 0; i < children.size(); i++) {
			E entry = children.get(i);
			entry.setX(getRowLeft());
			entry.setY(getRowTop(i));
			entry.setWidth(getRowWidth());
			entry.setHeight(itemHeight);
		}
	}

	protected @Nullable E getEntryAtPosition(double mouseX, double mouseY) {
		if (mouseY < getY() || mouseY >= getBottom()) {
			return null;
		}
		for (E entry : children) {
			if (entry.isMouseOver(mouseX, mouseY)) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public boolean isMouseOver(double mouseX, double mouseY) {
		return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getRight() && mouseY < getBottom();
	}

	/** An entry that takes the click becomes focused and is dragged. */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// In the game a click on the scrollbar starts dragging it; this stub has no scrollbar
		// dragging, so only an entry that takes the click counts as handled.
		if (!isMouseOver(event.x(), event.y())) {
			return false;
		}
		E entry = getEntryAtPosition(event.x(), event.y());
		if (entry != null && entry.mouseClicked(event, doubleClick)) {
			setFocused(entry);
			setDragging(true);
			return true;
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (!visible) {
			return false;
		}
		setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
		return true;
	}

	@Override
	public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		repositionEntries();
		extractListBackground(graphics);
		graphics.enableScissor(getX(), getY(), getRight(), getBottom());
		extractListItems(graphics, mouseX, mouseY, partialTick);
		graphics.disableScissor();
		extractListSeparators(graphics);
		extractScrollbar(graphics);
	}

	protected void extractListBackground(GuiGraphicsExtractor graphics) {
	}

	protected void extractListSeparators(GuiGraphicsExtractor graphics) {
	}

	protected void extractListItems(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
		for (int i = 0; i < children.size(); i++) {
			if (getRowBottom(i) >= getY() && getRowTop(i) <= getBottom()) {
				E entry = children.get(i);
				entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
			}
		}
	}

	protected void extractScrollbar(GuiGraphicsExtractor graphics) {
		if (!scrollbarVisible()) {
			return;
		}
		int x = scrollBarX();
		int barHeight = Mth.clamp((int) ((float) (getHeight() * getHeight()) / contentHeight()), 32, getHeight() - 8);
		int barY = getY() + (int) (scrollAmount * (getHeight() - barHeight) / maxScrollAmount());
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER_BACKGROUND_SPRITE, x, getY(), SCROLLBAR_WIDTH, getHeight());
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER_SPRITE, x, barY, SCROLLBAR_WIDTH, barHeight);
	}

	/** One row; the list sets its position and size. */
	public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
		private int x;
		private int y;
		private int width;
		private int height;
		private boolean focused;

		public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

		@Override
		public boolean isMouseOver(double mouseX, double mouseY) {
			return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
		}

		@Override
		public void setFocused(boolean focused) {
			this.focused = focused;
		}

		@Override
		public boolean isFocused() {
			return focused;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}
}
