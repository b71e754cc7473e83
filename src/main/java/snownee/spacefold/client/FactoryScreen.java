/*
 * Draws the factory container screen: the background, a 32×32 frame around slot 0 that switches to
 * an error variant when the menu reports a non-zero error code, and a progress fill rising inside
 * that frame. Hovering slot 0 while there is an error adds a red message, chosen by the code, to
 * the item tooltip. In creative mode the space key sends inventory button 1 to the server instead
 * of passing the key on.
 */
package snownee.spacefold.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import snownee.spacefold.SpaceFold;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.menu.FactoryMenu;

public class FactoryScreen extends AbstractContainerScreen<FactoryMenu> {

	private static final Identifier TEXTURE = SpaceFold.id("textures/gui/container/factory.png");

	/** V offsets within the 256×256 texture. */
	private static final int NORMAL_SLOT = 0;
	private static final int PROGRESS_SLOT = 33;
	private static final int ERROR_SLOT = 66;

	public FactoryScreen(FactoryMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// Centres the title horizontally in the panel.
		this.titleLabelX = (this.imageWidth - this.font.width(this.title)) / 2;
	}

	private static String errorKey(int code) {
		// Codes 2 to 6 have their own messages; any other code, including 1, falls back to the
		// invalid message.
		return switch (code) {
			case 2 -> "tip.spacefold.factory_room_side";
			case 3 -> "tip.spacefold.factory_no_result";
			case 4 -> "tip.spacefold.factory_failed";
			case 5 -> "tip.spacefold.factory_no_receiver";
			case 6 -> "tip.spacefold.factory_obstructed";
			default -> "tip.spacefold.factory_invalid";
		};
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
				this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);

		// Slot frame (normal or error), then the progress fill over it from bottom to top.
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
				this.leftPos + this.menu.getSlot(0).x - 8, this.topPos + this.menu.getSlot(0).y - 8,
				176, this.menu.errorCode() == 0 ? NORMAL_SLOT : ERROR_SLOT, 32, 32, 256, 256);
		// Example: progress 30 with a duration of 60 gives 0.5, a fill 16 pixels high. The fill
		// uses the bottom 16 rows of the progress sprite (v 49) and is drawn 16 pixels below the
		// frame's top.
		float progress = Mth.clamp((float) this.menu.progress() / SpaceFoldConfig.factoryDurationTicks, 0, 1);
		if (progress > 0) {
			// Truncation means the fill appears only once progress reaches 1/32 of the duration.
			int progressHeight = (int) (progress * 32);
			graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE,
					this.leftPos + this.menu.getSlot(0).x - 8,
					this.topPos + this.menu.getSlot(0).y - 8 + 32 - progressHeight,
					176, PROGRESS_SLOT + (32 - progressHeight), 32, progressHeight, 256, 256);
		}
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_SPACE && this.minecraft.player != null && this.minecraft.player.isCreative()) {
			Objects.requireNonNull(this.minecraft.gameMode).handleInventoryButtonClick(this.menu.containerId, 1);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	protected List<Component> getTooltipFromContainerItem(ItemStack itemStack) {
		var tooltip = new ArrayList<>(super.getTooltipFromContainerItem(itemStack));
		// The error line is added only for slot 0, the slot that has the frame.
		if (this.hoveredSlot != null && this.hoveredSlot.index == 0 && this.menu.errorCode() != 0) {
			tooltip.add(Component.translatable(errorKey(this.menu.errorCode())).withStyle(ChatFormatting.RED));
		}
		return tooltip;
	}
}
