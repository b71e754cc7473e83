// Stand-in for Minecraft's TabButton (the game is not served by any registry): the button of one tab in
// a tab bar.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class TabButton extends AbstractWidget {
	private static final WidgetSprites SPRITES = new WidgetSprites(
			Identifier.withDefaultNamespace("widget/tab_selected"),
			Identifier.withDefaultNamespace("widget/tab"),
			Identifier.withDefaultNamespace("widget/tab_selected_highlighted"),
			Identifier.withDefaultNamespace("widget/tab_highlighted"));

	private final TabManager tabManager;
	private final Tab tab;

	public TabButton(TabManager tabManager, Tab tab, int width, int height) {
		super(0, 0, width, height, tab.getTabTitle());
		this.tabManager = tabManager;
		this.tab = tab;
	}

	public Tab tab() {
		return tab;
	}

	public boolean isSelected() {
		return tabManager.getCurrentTab() == tab;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(isSelected(), isHoveredOrFocused()), getX(), getY(), getWidth(), getHeight());
		// This stub only draws the sprite and the centred title, whereas Minecraft also underlines
		// the selected tab and scrolls a title too wide for its button.
		graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + (isSelected() ? 8 : 9), active ? -1 : 0xFFA0A0A0);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, getMessage());
	}
}
