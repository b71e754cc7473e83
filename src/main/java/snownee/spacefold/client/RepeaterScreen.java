/*
 * Draws the repeater menu by joining two parts of the vanilla chest texture: the top part covering
 * the ROWS slot rows, then the player-inventory strip below it.
 */
package snownee.spacefold.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import snownee.spacefold.menu.RepeaterMenu;

/**
 * The repeater configure screen: the six rows of the template's inputs, outputs and materials above
 * the player inventory, on the vanilla chest background.
 */
public class RepeaterScreen extends AbstractContainerScreen<RepeaterMenu> {
	private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");

	public RepeaterScreen(RepeaterMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// The height is 114 plus 18 per row; with ROWS at 6 that is 222.
		this.imageHeight = 114 + RepeaterMenu.ROWS * 18;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		// The extra 17 covers the title strip above the first row, so with 6 rows the top blit is
		// 125 pixels tall.
		int rowsHeight = RepeaterMenu.ROWS * 18 + 17;
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos, 0, 0, this.imageWidth, rowsHeight, 256, 256);
		// The inventory section is read from v 126 and is 96 tall, and it is drawn directly under
		// the rows.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, this.leftPos, this.topPos + rowsHeight, 0, 126, this.imageWidth, 96, 256, 256);
	}
}
