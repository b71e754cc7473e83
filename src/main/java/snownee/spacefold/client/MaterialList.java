/*
 * Shows material entries from a details packet in a scrolling panel, two cells per row. The
 * constructor splits the entries into MaterialRow objects of up to two MaterialCell widgets. Each
 * row places its cells and passes them the list's alpha every frame. updateLayout sets the size
 * and position that both drawing and hit-testing use. A cell draws its icon, its name and either a
 * progress bar or a quantity, depending on showProgress. Clicking the icon looks up recipes
 * through Jade: a right click acts at once, and a left click acts on release unless a drag came in
 * between.
 */
package snownee.spacefold.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import snownee.jade.gui.config.SmoothScrollableList;
import snownee.kiwi.loader.Platform;
import snownee.spacefold.compat.jade.JadeCompat;
import snownee.spacefold.network.SViewDetailsPacket;

public class MaterialList extends SmoothScrollableList<MaterialList.MaterialRow> {
	private static final int COLUMNS = 2;
	private static final int CELL_WIDTH = 150;
	private static final int CELL_HEIGHT = 28;
	/**
	 * Equals COLUMNS * CELL_WIDTH (2 * 150), so two cells fill a row exactly.
	 */
	private static final int ROW_WIDTH = 300;
	private static final int MARGIN = 8;
	private static final int CONTENT_PADDING = 6;
	private static final int ICON_GAP = 4;
	private static final int ICON_SIZE = 16;
	private static final int BAR_HEIGHT = 4;
	private static final int TEXT_COLOR = 0xFFFFFFFF;
	private static final int MUTED_COLOR = 0xFFA0A0A0;
	private static final int BAR_COLOR = 0xFF3FB950;
	private static final int BAR_BACKGROUND = 0xFF303030;
	private static final int PANEL_COLOR = 0xC0000000;
	private static final int FOCUS_COLOR = 0xFFFFFFFF;

	private final boolean showProgress;

	public MaterialList(Minecraft client, List<SViewDetailsPacket.Entry> data, boolean showProgress) {
		// updateLayout later replaces this width, height and position.
		super(client, ROW_WIDTH, CELL_HEIGHT, 0, CELL_HEIGHT);
		this.showProgress = showProgress;
		if (data.isEmpty()) {
			// An empty list would collapse to padding only. One hollow row keeps the list tall
			// enough and renders the empty placeholder; it has no cells to click.
			this.addEntry(new MaterialRow(List.of()));
			return;
		}
		// Steps through the entries two at a time. For example, five entries give rows [0,1],
		// [2,3] and [4], so the last row has a single cell.
		for (int i = 0; i < data.size(); i += COLUMNS) {
			this.addEntry(new MaterialRow(data.subList(i, Math.min(i + COLUMNS, data.size()))));
		}
	}

	/// Sizes the content column to its panel band so render and hit-testing share one geometry,
	/// and centers it when content is shorter than the band.
	public void updateLayout(int centerX, int areaTop, int areaBottom) {
		int natural = this.contentHeight();
		int minTop = areaTop + MARGIN + 12; // Below the header strip.
		int maxBottom = areaBottom - MARGIN;
		// Clamped to at least one row height, so a very short band still shows one row.
		int available = Math.max(CELL_HEIGHT, maxBottom - minTop);
		int height = Math.min(natural, available);
		// A list shorter than the band is centered in it, and a taller one is capped to the band
		// and scrolls. Example: with areaTop 40 and areaBottom 240, minTop is 60 and available is
		// 172; content 84 high then starts at 60 + 44 = 104.
		this.updateSizeAndPosition(ROW_WIDTH, height, centerX - ROW_WIDTH / 2, minTop + (available - height) / 2);
	}

	@Override
	public int getRowWidth() {
		return ROW_WIDTH;
	}

	@Override
	protected int scrollBarX() {
		// Puts the scroll bar inside the row's right padding rather than past ROW_WIDTH.
		return this.getRight() - CONTENT_PADDING;
	}

	@Override
	protected void extractListBackground(GuiGraphicsExtractor graphics) {
		// The panel reaches MARGIN / 2 = 4 pixels beyond the list on each side, and its alpha
		// follows the list's alpha.
		graphics.fill(
				getX() - MARGIN / 2,
				getY() - MARGIN / 2,
				getRight() + MARGIN / 2,
				getBottom() + MARGIN / 2,
				withAlpha(PANEL_COLOR, getAlpha()));
	}

	@Override
	protected void extractListSeparators(GuiGraphicsExtractor graphics) {
		// The panel carries the visual grouping; no per-row dividers.
	}

	@Override
	public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Advances the smooth scroll before the superclass draws, so rows render at this frame's
		// offset.
		this.tickSmoothScroll();
		super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, Component.translatable("gui.spacefold.details.materials"));
	}

	private static int withAlpha(int color, float alpha) {
		// Scales the color's own alpha byte and keeps its RGB. Example: PANEL_COLOR's 0xC0 (192)
		// at alpha 0.5 becomes 96 (0x60), giving 0x60000000.
		int scaledAlpha = Math.round(((color >>> 24) & 0xFF) * Mth.clamp(alpha, 0f, 1f));
		return (color & 0x00FFFFFF) | (scaledAlpha << 24);
	}

	/**
	 * The cells serve as both the event children and the narratables, so clicks and focus reach
	 * each cell directly.
	 */
	public class MaterialRow extends ContainerObjectSelectionList.Entry<MaterialRow> {
		private final List<MaterialCell> cells = new ArrayList<>();

		public MaterialRow(List<SViewDetailsPacket.Entry> data) {
			for (var entry : data) {
				this.cells.add(new MaterialCell(entry));
			}
		}

		@Override
		public List<? extends GuiEventListener> children() {
			return this.cells;
		}

		@Override
		public List<? extends NarratableEntry> narratables() {
			return this.cells;
		}

		@Override
		public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float deltaTime) {
			float alpha = MaterialList.this.getAlpha();
			if (this.cells.isEmpty()) {
				var font = Minecraft.getInstance().font;
				Component empty = Component.translatable("gui.spacefold.details.materials_empty");
				graphics.centeredText(
						font,
						empty,
						getX() + getWidth() / 2,
						getY() + (getHeight() - font.lineHeight) / 2,
						withAlpha(MUTED_COLOR, alpha));
				return;
			}
			for (int i = 0; i < this.cells.size(); i++) {
				var cell = this.cells.get(i);
				// Positions are recomputed from the row on every frame. isOverIcon reads getX and
				// getY, so hit-testing follows the last drawn position. Cell i sits i * 150 pixels
				// right of the row.
				cell.setX(getX() + i * CELL_WIDTH);
				cell.setY(getY());
				cell.setAlpha(alpha);
				cell.extractRenderState(graphics, mouseX, mouseY, deltaTime);
			}
		}
	}

	public class MaterialCell extends AbstractWidget {
		private final SViewDetailsPacket.Entry data;
		private final ItemStack stack;
		/**
		 * Set by a left press on the icon and cleared by a drag or a release, so a left click
		 * takes effect only on release.
		 */
		private boolean armed;

		public MaterialCell(SViewDetailsPacket.Entry data) {
			super(0, 0, CELL_WIDTH, CELL_HEIGHT, CommonComponents.EMPTY);
			this.data = data;
			// Built once per cell so the icon, the name and the tooltip don't rebuild the stack
			// every frame.
			this.stack = data.item().toStack();
		}

		@Override
		protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			int x = this.getX();
			int y = this.getY();
			var font = Minecraft.getInstance().font;
			float alpha = this.getAlpha();

			// Height of the two text lines plus the optional bar, centered in the cell. With a
			// line height of 9 the block is 22 with progress (text starts at y + 3) and 18 without
			// (y + 5).
			int block = font.lineHeight * 2 + (showProgress ? BAR_HEIGHT : 0);
			int textY = y + (CELL_HEIGHT - block) / 2;
			int iconX = x + CONTENT_PADDING;
			int iconY = y + (CELL_HEIGHT - ICON_SIZE) / 2;
			int textX = iconX + ICON_SIZE + ICON_GAP;
			int contentRight = x + CELL_WIDTH - CONTENT_PADDING;
			// 150 - 6 - (6 + 16 + 4) = 118 pixels.
			int barWidth = contentRight - textX;

			// The icon scales about its center with alpha, so it grows in as the list fades in. It
			// is skipped near zero.
			float iconScale = Mth.clamp(alpha, 0f, 1f);
			if (iconScale > 0.01f) {
				graphics.pose().pushMatrix();
				graphics.pose().translate(iconX + ICON_SIZE / 2f, iconY + ICON_SIZE / 2f);
				graphics.pose().scale(iconScale, iconScale);
				graphics.item(this.stack, -ICON_SIZE / 2, -ICON_SIZE / 2);
				graphics.pose().popMatrix();
			}

			graphics.text(font, this.stack.getHoverName(), textX, textY, withAlpha(TEXT_COLOR, alpha), false);

			if (showProgress) {
				// A total of zero or less shows 100% and avoids dividing by zero. Example: 3 of 8
				// gives 37.5, which rounds to 38.
				int percent = this.data.total() <= 0 ? 100 : (int) Math.round(100.0 * this.data.provided() / this.data.total());
				var progressText = Component.translatable(
						"gui.spacefold.material_progress",
						this.data.provided(),
						this.data.total(),
						percent);
				graphics.text(font, progressText, textX, textY + font.lineHeight, withAlpha(MUTED_COLOR, alpha), false);

				int barY = textY + font.lineHeight * 2;
				graphics.fill(textX, barY, textX + barWidth, barY + BAR_HEIGHT, withAlpha(BAR_BACKGROUND, alpha));
				// Uses the same ratio against barWidth: 3 of 8 on 118 pixels gives 44.25, which
				// rounds to 44. A zero fill draws only the background.
				int filled = this.data.total() <= 0
						? barWidth
						: (int) Math.round((double) barWidth * this.data.provided() / this.data.total());
				if (filled > 0) {
					graphics.fill(textX, barY, textX + filled, barY + BAR_HEIGHT, withAlpha(BAR_COLOR, alpha));
				}
			} else {
				var quantityText = Component.translatable("gui.spacefold.material_quantity", this.data.total());
				graphics.text(font, quantityText, textX, textY + font.lineHeight, withAlpha(MUTED_COLOR, alpha), false);
			}

			if (this.isFocused()) {
				graphics.outline(x, y, CELL_WIDTH, CELL_HEIGHT, withAlpha(FOCUS_COLOR, alpha));
			}
			// The item tooltip only shows while hovering the icon.
			if (this.isOverIcon(mouseX, mouseY)) {
				graphics.setTooltipForNextFrame(font, this.stack, mouseX, mouseY);
			}
		}

		@Override
		public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
			// Returning false leaves clicks outside the icon unconsumed, so the list can handle
			// them.
			if (!this.isOverIcon(event.x(), event.y())) {
				return false;
			}
			// Button 1 looks up uses right away. Button 0 only arms the cell. Any other button is
			// not consumed.
			if (event.button() == 1) {
				this.lookup(true);
			} else if (event.button() == 0) {
				this.armed = true;
			} else {
				return false;
			}
			return true;
		}

		@Override
		public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
			// Any drag disarms the cell, so scrolling that starts on an icon doesn't trigger a
			// lookup. The drag itself is not consumed.
			this.armed = false;
			return false;
		}

		@Override
		public boolean mouseReleased(MouseButtonEvent event) {
			// The lookup fires only if the cell is armed, the button is left and the release is
			// still over the icon. armed is cleared in every case.
			boolean fire = this.armed && event.button() == 0 && this.isOverIcon(event.x(), event.y());
			this.armed = false;
			if (fire) {
				this.lookup(false);
			}
			return fire;
		}

		private void lookup(boolean uses) {
			// Without Jade the click is still consumed but does nothing.
			if (Platform.isModLoaded("jade")) {
				JadeCompat.lookupRecipes(this.stack, uses);
			}
		}

		private boolean isOverIcon(double mouseX, double mouseY) {
			// Matches the icon geometry in rendering: a 16-pixel square, 6 pixels from the left
			// edge and 6 pixels from the top of a 28-pixel cell. The bounds are half-open.
			int iconX = this.getX() + CONTENT_PADDING;
			int iconY = this.getY() + (CELL_HEIGHT - ICON_SIZE) / 2;
			return mouseX >= iconX && mouseX < iconX + ICON_SIZE && mouseY >= iconY && mouseY < iconY + ICON_SIZE;
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			output.add(NarratedElementType.TITLE, this.stack.getHoverName());
		}
	}
}
