/*
 * Renders a tooltip with an optional 64-pixel room preview on the left and, beside it, a row of
 * inputs, a small downward arrow and a row of outputs, each slot labelled with its rate. getWidth
 * and getHeight size the box from the entry counts and from whether a snapshot id is present.
 * extractImage then centres the preview and the entry block vertically inside that box. The
 * preview snapshot comes from PreviewCache by id and is queued as a picture-in-picture render
 * state, and fluid rates are converted to millibuckets before formatting.
 */
package snownee.spacefold.client;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.transfer.v1.client.fluid.FluidVariantRendering;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.RenderPipelines;

import snownee.spacefold.client.SimulationTooltip.Entry;
import snownee.spacefold.client.room.VoxelRoomRenderState;
import snownee.spacefold.util.FluidAmounts;

public class ClientSimulationTooltip implements ClientTooltipComponent {

	private static final int SLOT = 18;
	private static final int ICON = 16;
	/**
	 * Equals 1, which centres a 16-pixel icon inside an 18-pixel slot.
	 */
	private static final int PAD = (SLOT - ICON) / 2;
	private static final int ARROW_HEIGHT = 6;
	private static final int COLOR = 0xFFFFFFFF;
	private static final int PREVIEW = 64;
	private static final int PREVIEW_GAP = 4;
	private final List<Entry> inputs;
	private final List<Entry> outputs;
	/**
	 * A negative id means no preview, as hasPreview checks.
	 */
	private final int snapshotId;

	public ClientSimulationTooltip(final SimulationTooltip tooltip) {
		this.inputs = tooltip.inputs();
		this.outputs = tooltip.outputs();
		this.snapshotId = tooltip.snapshotId();
	}

	private boolean hasEntries() {
		return !this.inputs.isEmpty() || !this.outputs.isEmpty();
	}

	private boolean hasPreview() {
		return this.snapshotId >= 0;
	}

	private int columns() {
		return Math.max(this.inputs.size(), this.outputs.size());
	}

	private int entriesWidth() {
		return this.columns() * SLOT;
	}

	private int entriesHeight() {
		// The arrow band is always counted, even without inputs. Example: 2 inputs give 18*2+6 =
		// 42 pixels; no inputs give 18+6 = 24.
		return SLOT * (this.inputs.isEmpty() ? 1 : 2) + ARROW_HEIGHT;
	}

	@Override
	public int getHeight(final Font font) {
		// With a preview and no inputs the height is max(64, 24) = 64, so the entries are later
		// centred against the preview.
		return this.hasPreview() ? Math.max(PREVIEW, this.entriesHeight()) : this.entriesHeight();
	}

	@Override
	public int getWidth(final Font font) {
		// Example: 3 columns with a preview give 54+64+4 = 122. The gap is added only when there
		// are entries to separate from the preview.
		var width = this.entriesWidth();
		if (this.hasPreview()) {
			width += PREVIEW;
			if (this.hasEntries()) {
				width += PREVIEW_GAP;
			}
		}
		return width;
	}

	@Override
	public void extractImage(final Font font, final int x, final int y, final int width, final int height, final GuiGraphicsExtractor graphics) {
		var componentHeight = this.getHeight(font);
		var entriesX = x;
		if (this.hasPreview()) {
			// Centres the preview vertically; if the entries are taller, e.g. 70 pixels, it starts
			// (70-64)/2 = 3 pixels down.
			this.drawPreview(x, y + (componentHeight - PREVIEW) / 2, graphics);
			entriesX = x + PREVIEW + PREVIEW_GAP;
		}
		if (this.hasEntries()) {
			this.drawEntries(font, entriesX, y + (componentHeight - this.entriesHeight()) / 2, this.entriesWidth(), graphics);
		}
	}

	private void drawPreview(final int x, final int y, final GuiGraphicsExtractor graphics) {
		var snapshot = PreviewCache.getSnapshot(this.snapshotId);
		// A snapshot not in the cache draws nothing, leaving the reserved space blank.
		if (snapshot == null) {
			return;
		}
		// The preview is bounded to the 64×64 square at x,y and clipped by the current scissor
		// area.
		var state = VoxelRoomRenderState.of(
				snapshot,
				this.snapshotId,
				PreviewCache.getYaw(this.snapshotId),
				25.0f,
				x, y,
				x + PREVIEW, y + PREVIEW,
				graphics.scissorStack.peek());
		if (state != null) {
			graphics.guiRenderState.addPicturesInPictureState(state);
			state.submitDebugOutline(graphics);
		}
	}

	private void drawEntries(final Font font, final int x, int y, final int width, final GuiGraphicsExtractor graphics) {
		if (!this.inputs.isEmpty()) {
			drawRow(font, graphics, this.inputs, x, y, width);
			y += SLOT;
		}
		// The arrow is centred horizontally and starts PAD below the top of its 6-pixel band, just
		// under the input row when there is one.
		drawArrow(graphics, x + width / 2, y + PAD);
		y += ARROW_HEIGHT;
		drawRow(font, graphics, this.outputs, x, y, width);
	}

	private static void drawRow(final Font font, final GuiGraphicsExtractor graphics, final List<Entry> entries, final int x, final int y, final int width) {
		// Each row is centred in the widest row's width: with width 54 and 2 entries it starts
		// (54-36)/2 = 9 pixels in.
		var startX = x + (width - entries.size() * SLOT) / 2;
		for (int i = 0; i < entries.size(); i++) {
			drawEntry(font, graphics, entries.get(i), startX + i * SLOT, y);
		}
	}

	private static void drawEntry(final Font font, final GuiGraphicsExtractor graphics, final Entry entry, final int x, final int y) {
		var rate = entry.rate();
		var ex = x + PAD;
		var ey = y + PAD;
		switch (entry) {
			case Entry.Item item -> drawItem(graphics, item, ex, ey);
			case Entry.Fluid fluid -> {
				drawFluid(graphics, fluid, ex, ey);
				// Only fluid rates are converted; item rates are shown as they are.
				rate = FluidAmounts.toMilliBuckets(rate);
			}
		}
		drawAmount(graphics, font, ex, ey, formatRate(rate));
	}

	private static void drawItem(final GuiGraphicsExtractor graphics, final Entry.Item entry, final int x, final int y) {
		graphics.item(entry.stack(), x, y);
	}

	private static void drawFluid(final GuiGraphicsExtractor graphics, final Entry.Fluid entry, final int x, final int y) {
		var fluid = entry.fluid();
		var model = Minecraft.getInstance().getModelManager().getFluidStateModelSet().get(fluid.getFluid().defaultFluidState());
		var sprite = model.stillMaterial().sprite();
		var color = FluidVariantRendering.getColor(fluid);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, ICON, ICON, color);
	}

	/**
	 * Draws the amount in the slot's bottom-right corner, scaled down further for longer texts.
	 */
	private static void drawAmount(final GuiGraphicsExtractor graphics, final Font font, final int x, final int y, final String text) {
		// Coordinates are in scaled units, so dx lands on the icon's right edge: 22*0.75 = 16.5
		// for short text and 32*0.5 = 16 for long text. Subtracting the text width right-aligns it
		// there.
		var smaller = text.length() > 3;
		var scale = smaller ? 0.5f : 0.75f;
		var dx = smaller ? 32 : 22;
		var dy = smaller ? 23 : 13;
		// Push and pop keep the translation and scale from leaking into later drawing.
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale);
		graphics.text(font, text, dx - font.width(text), dy, COLOR, true);
		graphics.pose().popMatrix();
	}

	private static void drawArrow(final GuiGraphicsExtractor graphics, final int cx, final int y) {
		for (int i = 0; i < 4; i++) {
			// Four rows narrowing from 7 pixels to 1 form a downward-pointing triangle.
			graphics.fill(cx - 3 + i, y + i, cx + 4 - i, y + i + 1, COLOR);
		}
	}

	private static String formatRate(final double rate) {
		// Whole numbers print without a decimal (2.0 → "2"); others keep one decimal in the root
		// locale (1.5 → "1.5").
		if (rate == Math.rint(rate)) {
			return Long.toString((long) rate);
		}
		return String.format(Locale.ROOT, "%.1f", rate);
	}
}
