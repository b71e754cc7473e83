/*
 * Builds a tooltip component from a SimulationResult, holding item and fluid rate entries plus a
 * snapshot id to preview. The flags let callers drop the entries, the snapshot or both. of returns
 * null when nothing would be left to show. Entry is sealed to Item and Fluid, so consumers can
 * switch over it exhaustively.
 */
package snownee.spacefold.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.dim.SimulationResult;

/// Tooltip payload carrying resolved rates and the snapshot to preview. Built locally from
/// the [SimulationResult].
public record SimulationTooltip(List<Entry> inputs, List<Entry> outputs, int snapshotId) implements TooltipComponent {
	/**
	 * Shows both entries and the snapshot.
	 */
	public static @Nullable SimulationTooltip of(SimulationResult result) {
		return of(result, true, true);
	}

	public static @Nullable SimulationTooltip of(SimulationResult result, boolean showEntries, boolean showSnapshot) {
		var inputs = showEntries ? toEntries(result.inputs()) : List.<Entry>of();
		var outputs = showEntries ? toEntries(result.outputs()) : List.<Entry>of();
		// NO_SNAPSHOT is negative, and PreviewCache ignores negative ids.
		int snapshotId = showSnapshot ? result.snapshotId() : SimulationResult.NO_SNAPSHOT;
		// Returns null only when both lists are empty and there is no snapshot to preview.
		if (inputs.isEmpty() && outputs.isEmpty() && snapshotId == SimulationResult.NO_SNAPSHOT) {
			return null;
		}
		return new SimulationTooltip(inputs, outputs, snapshotId);
	}

	private static List<Entry> toEntries(SimulationResult.Rates rates) {
		List<Entry> entries = new ArrayList<>();
		// Items come before fluids, each group in its map's iteration order. Item keys become
		// ItemStacks here, once.
		for (var entry : rates.items().object2DoubleEntrySet()) {
			entries.add(new Entry.Item(entry.getKey().toStack(), entry.getDoubleValue()));
		}
		for (var entry : rates.fluids().object2DoubleEntrySet()) {
			entries.add(new Entry.Fluid(entry.getKey(), entry.getDoubleValue()));
		}
		return entries;
	}

	public sealed interface Entry permits Entry.Item, Entry.Fluid {
		double rate();

		record Item(ItemStack stack, double rate) implements Entry {
		}

		record Fluid(FluidVariant fluid, double rate) implements Entry {
		}
	}
}
