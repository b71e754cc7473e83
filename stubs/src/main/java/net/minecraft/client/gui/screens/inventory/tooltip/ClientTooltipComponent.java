// Stand-in for Minecraft's ClientTooltipComponent (the game is not served by any registry): one drawable
// part of a tooltip, a line of text or an image.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface ClientTooltipComponent {
	static ClientTooltipComponent create(FormattedCharSequence text) {
		return new ClientTextTooltip(text);
	}

	/** The drawable form of a tooltip image, as the registered callbacks give it; the game knows no images of its own here. */
	static ClientTooltipComponent create(TooltipComponent component) {
		ClientTooltipComponent result = ClientTooltipComponentCallback.EVENT.invoker().getComponent(component);
		if (result == null) {
			throw new IllegalArgumentException("Unknown TooltipComponent " + component);
		}
		return result;
	}

	int getHeight(Font font);

	int getWidth(Font font);

	default void extractText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
	}

	default void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
	}
}
