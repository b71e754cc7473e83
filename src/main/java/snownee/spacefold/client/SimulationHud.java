/*
 * Draws the latest simulation-rates packet as a panel at the right edge of the screen, near its
 * vertical middle. accept stores the packet and a wall-clock time in volatile fields, and each
 * render reads them back. Each frame rebuilds the lines from the packet: a title, the progress,
 * then the input and output sections. Nothing is drawn when no packet has arrived, when its
 * progress is negative, or when more than two seconds have passed since the last one, so the panel
 * disappears once updates stop.
 */
package snownee.spacefold.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.network.SSimulationRatesPacket;
import snownee.spacefold.util.FluidAmounts;

/// Renders the server-pushed simulation rates on a HUD panel at the right edge of the screen.
public class SimulationHud implements HudElement {
	/**
	 * After 2000 ms without a new packet the panel hides.
	 */
	private static final long TIMEOUT_MS = 2000;
	private static volatile @Nullable SSimulationRatesPacket snapshot;
	private static volatile long updatedAt;

	public static void accept(SSimulationRatesPacket packet) {
		snapshot = packet;
		updatedAt = System.currentTimeMillis();
	}

	private static List<Component> lines(SSimulationRatesPacket packet) {
		List<Component> lines = new ArrayList<>();
		lines.add(Component.translatable("gui.spacefold.rates"));
		lines.add(Component.translatable("gui.spacefold.progress", packet.progress() + "%"));
		addSection(lines, "gui.spacefold.inputs", packet.inputs());
		addSection(lines, "gui.spacefold.outputs", packet.outputs());
		return lines;
	}

	private static void addSection(
			List<Component> lines,
			String header,
			SSimulationRatesPacket.Section section) {
		lines.add(Component.translatable(header));
		// Fluid rates are converted to millibuckets before formatting. An entry with neither an
		// item nor a fluid adds no line.
		for (var entry : section.entries()) {
			if (entry.item() != null) {
				lines.add(Component.translatable(
						"gui.spacefold.item_rate",
						entry.item().toStack().getHoverName(),
						format(entry.rate())));
			} else if (entry.fluid() != null) {
				lines.add(Component.translatable(
						"gui.spacefold.fluid_rate",
						FluidVariantAttributes.getName(entry.fluid()),
						format(FluidAmounts.toMilliBuckets(entry.rate()))));
			}
		}
		// Energy and hidden-count lines appear only when positive.
		if (section.energy() > 0) {
			lines.add(Component.translatable("gui.spacefold.energy_rate", format(section.energy())));
		}
		if (section.hidden() > 0) {
			lines.add(Component.translatable("gui.spacefold.hidden", section.hidden()));
		}
	}

	private static String format(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
		// Reads the volatile field once so the checks and the drawing all use the same packet.
		var packet = snapshot;
		if (packet == null || packet.progress() < 0) {
			return;
		}
		if (System.currentTimeMillis() - updatedAt > TIMEOUT_MS) {
			return;
		}
		var minecraft = Minecraft.getInstance();
		var font = minecraft.font;
		var lines = lines(packet);
		int width = 0;
		for (var line : lines) {
			width = Math.max(width, font.width(line));
		}
		int count = lines.size();
		// Places the block slightly above center. Example: 8 lines of height 9 give bottom =
		// middle + 24 and headerY = middle - 48.
		int bottom = graphics.guiHeight() / 2 + (count * font.lineHeight / 3);
		int headerY = bottom - count * font.lineHeight;
		int left = graphics.guiWidth() - width - 3;
		int contentRight = graphics.guiWidth() - 3 + 2;
		// A darker strip one line tall holds the title above headerY. The lighter body below holds
		// the other count - 1 lines.
		graphics.fill(left - 2, headerY - font.lineHeight - 1, contentRight, headerY - 1, minecraft.options.getBackgroundColor(0.4f));
		graphics.fill(left - 2, headerY - 1, contentRight, bottom, minecraft.options.getBackgroundColor(0.3f));
		var title = lines.get(0);
		graphics.text(font, title, left + width / 2 - font.width(title) / 2, headerY - font.lineHeight, 0xFFFFFFFF, false);
		for (int i = 1; i < count; i++) {
			var line = lines.get(i);
			graphics.text(font, line, contentRight - 2 - font.width(line), headerY + (i - 1) * font.lineHeight, 0xFFFFFFFF, false);
		}
	}
}
