// Stand-in for Minecraft's TabNavigationBar (the game is not served by any registry): the row of tab
// buttons along the top of a screen; clicking (focusing) a button selects its tab, and Ctrl+Tab or
// Ctrl+digit selects by keyboard.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.KeyEvent;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The bar keeps the empty updateNarration of this stub's NarratableEntry, so it narrates nothing,
 * whereas Minecraft's bar narrates the focused tab and its position among the tabs.
 */
public class TabNavigationBar extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
	private static final int HEIGHT = 24;
	private static final int MAX_WIDTH = 400;

	private final TabManager tabManager;
	private final List<Tab> tabs;
	private final List<TabButton> tabButtons = new ArrayList<>();
	private int width;

	private TabNavigationBar(int width, TabManager tabManager, List<Tab> tabs) {
		this.width = width;
		this.tabManager = tabManager;
		this.tabs = List.copyOf(tabs);
		for (Tab tab : tabs) {
			tabButtons.add(new TabButton(tabManager, tab, 0, HEIGHT));
		}
		updateWidth(width);
	}

	public static Builder builder(TabManager tabManager, int width) {
		return new Builder(tabManager, width);
	}

	@Override
	public List<? extends GuiEventListener> children() {
		return tabButtons;
	}

	/** Focusing a tab button (as a click does) selects its tab. */
	@Override
	public void setFocused(@Nullable GuiEventListener listener) {
		super.setFocused(listener);
		if (listener instanceof TabButton button) {
			tabManager.setCurrentTab(button.tab(), true);
		}
	}

	public void selectTab(int index, boolean playClickSound) {
		tabManager.setCurrentTab(tabs.get(index), playClickSound);
	}

	public void setTabActiveState(int index, boolean active) {
		tabButtons.get(index).active = active;
	}

	/** Centres the buttons, each an even number of pixels wide. */
	public void updateWidth(int width) {
		this.width = width;
		int tabWidth = tabs.isEmpty() ? 0 : Math.min(130, (Math.min(MAX_WIDTH, width) - 28) / tabs.size() / 2 * 2);
		int x = (width - tabWidth * tabs.size()) / 2;
		for (TabButton button : tabButtons) {
			button.setWidth(tabWidth);
			button.setPosition(x, 0);
			x += tabWidth;
		}
	}

	public ScreenRectangle getRectangle() {
		return new ScreenRectangle(0, 0, width, HEIGHT);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!event.hasControlDown() && !Minecraft.getInstance().hasControlDown()) {
			return false;
		}
		int index = nextTabIndex(event);
		if (index < 0 || !tabButtons.get(index).active) {
			return false;
		}
		selectTab(index, true);
		return true;
	}

	private int nextTabIndex(KeyEvent event) {
		int key = event.key();
		if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
			int index = key - GLFW.GLFW_KEY_1;
			return index < tabs.size() ? index : -1;
		}
		if (key == GLFW.GLFW_KEY_TAB && !tabs.isEmpty()) {
			int current = Math.max(0, tabs.indexOf(tabManager.getCurrentTab()));
			int step = event.hasShiftDown() ? tabs.size() - 1 : 1;
			return (current + step) % tabs.size();
		}
		return -1;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Only the tab buttons are drawn here, whereas Minecraft also draws a header separator
		// line across the bar's width.
		for (TabButton button : tabButtons) {
			button.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	public static class Builder {
		private final TabManager tabManager;
		private final int width;
		private final List<Tab> tabs = new ArrayList<>();

		private Builder(TabManager tabManager, int width) {
			this.tabManager = tabManager;
			this.width = width;
		}

		public Builder addTabs(Tab... tabs) {
			this.tabs.addAll(List.of(tabs));
			return this;
		}

		public TabNavigationBar build() {
			return new TabNavigationBar(width, tabManager, tabs);
		}
	}
}
