// Stand-in for Minecraft's Tab (the game is not served by any registry): one page of a tabbed screen.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public interface Tab {
	Component getTabTitle();

	Component getTabExtraNarration();

	void visitChildren(Consumer<AbstractWidget> consumer);

	void doLayout(ScreenRectangle area);
}
