// Stand-in for Minecraft's ClientTextTooltip (the game is not served by any registry): one line of a
// tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.FormattedCharSequence;

public class ClientTextTooltip implements ClientTooltipComponent {
	private final FormattedCharSequence text;

	public ClientTextTooltip(FormattedCharSequence text) {
		this.text = text;
	}

	@Override
	public int getHeight(Font font) {
		return 10;
	}

	@Override
	public int getWidth(Font font) {
		return font.width(text);
	}

	@Override
	public void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
		graphics.text(font, text, x, y, -1, true);
	}
}
