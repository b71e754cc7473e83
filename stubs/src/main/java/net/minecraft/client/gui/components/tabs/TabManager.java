// Stand-in for Minecraft's TabManager (the game is not served by any registry): the current tab; on a
// switch the old tab's widgets are removed from the screen and the new tab's added and laid out.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jspecify.annotations.Nullable;

public class TabManager {
	private final Consumer<AbstractWidget> addWidget;
	private final Consumer<AbstractWidget> removeWidget;
	private final Consumer<Tab> onSelected;
	private final Consumer<Tab> onDeselected;
	private @Nullable Tab currentTab;
	private @Nullable ScreenRectangle tabArea;

	public TabManager(Consumer<AbstractWidget> addWidget, Consumer<AbstractWidget> removeWidget, Consumer<Tab> onSelected, Consumer<Tab> onDeselected) {
		this.addWidget = addWidget;
		this.removeWidget = removeWidget;
		this.onSelected = onSelected;
		this.onDeselected = onDeselected;
	}

	public void setTabArea(ScreenRectangle area) {
		this.tabArea = area;
		if (currentTab != null) {
			currentTab.doLayout(area);
		}
	}

	public void setCurrentTab(Tab tab, boolean playClickSound) {
		if (tab == currentTab) {
			return;
		}
		if (currentTab != null) {
			currentTab.visitChildren(removeWidget);
			onDeselected.accept(currentTab);
		}
		currentTab = tab;
		tab.visitChildren(addWidget);
		onSelected.accept(tab);
		if (tabArea != null) {
			tab.doLayout(tabArea);
		}
	}

	public @Nullable Tab getCurrentTab() {
		return currentTab;
	}
}
