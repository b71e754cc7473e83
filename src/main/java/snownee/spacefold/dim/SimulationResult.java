/*
 * Immutable record of a simulation's outcome: input and output rates, a list of required
 * materials, an optional failure message, a tier and a snapshot id. CODEC serializes it with
 * Mojang's codec library and fills absent fields with defaults: empty rates, an empty list, no
 * failure, tier 1 and NO_SNAPSHOT. This lets partial data still decode. The convenience
 * constructors and previewOnly use the same defaults, and withSnapshotId returns a copy instead of
 * changing the record. Rates groups item and fluid maps keyed by transfer variants, with double
 * amounts, plus a scalar energy value.
 */
package snownee.spacefold.dim;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2DoubleMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMaps;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;

import snownee.spacefold.util.Object2DoubleCodec;

/**
 * Simulation result describing input and output rates and the required materials.
 */
public record SimulationResult(
		Rates inputs,
		Rates outputs,
		/** Required materials with their counts. */
		List<Material> materials,
		/** Failure reason; empty on success. */
		Optional<String> failure,
		int tier,
		int snapshotId) {

	/**
	 * Sentinel meaning no snapshot. hasSnapshot compares against it, and the codec default and the
	 * shorter constructors use it, so a real snapshot id must not be -1.
	 */
	public static final int NO_SNAPSHOT = -1;

	/**
	 * The names given here are the serialized keys, and snapshotId is stored under "snapshot".
	 * Because failure has no default, an absent key decodes to Optional.empty(), which failed()
	 * treats as success.
	 */
	public static final Codec<SimulationResult> CODEC = RecordCodecBuilder.create(i -> i.group(
			Rates.CODEC.optionalFieldOf("inputs", Rates.EMPTY).forGetter(SimulationResult::inputs),
			Rates.CODEC.optionalFieldOf("outputs", Rates.EMPTY).forGetter(SimulationResult::outputs),
			Material.CODEC.listOf().optionalFieldOf("materials", List.of()).forGetter(
					SimulationResult::materials),
			Codec.STRING.optionalFieldOf("failure").forGetter(SimulationResult::failure),
			Codec.INT.optionalFieldOf("tier", 1).forGetter(SimulationResult::tier),
			Codec.INT.optionalFieldOf("snapshot", NO_SNAPSHOT).forGetter(SimulationResult::snapshotId)).apply(
			i,
			SimulationResult::new));

	/** Successful result without a snapshot. */
	public SimulationResult(Rates inputs, Rates outputs, List<Material> materials) {
		this(inputs, outputs, materials, Optional.empty(), 1, NO_SNAPSHOT);
	}

	/**
	 * Keeps the given failure and tier but always leaves the result without a snapshot.
	 */
	public SimulationResult(Rates inputs, Rates outputs, List<Material> materials, Optional<String> failure, int tier) {
		this(inputs, outputs, materials, failure, tier, NO_SNAPSHOT);
	}

	public boolean hasSnapshot() {
		return snapshotId != NO_SNAPSHOT;
	}

	public boolean failed() {
		return failure.isPresent();
	}

	/**
	 * Builds a new record and leaves the receiver unchanged, so callers must use the returned
	 * value.
	 */
	public SimulationResult withSnapshotId(int snapshotId) {
		return new SimulationResult(inputs, outputs, materials, failure, tier, snapshotId);
	}

	/** Result that only carries a snapshot, with empty rates and no materials. */
	public static SimulationResult previewOnly(int snapshotId) {
		return new SimulationResult(Rates.EMPTY, Rates.EMPTY, java.util.List.of(), Optional.empty(), 1, snapshotId);
	}

	/**
	 * A required material and the number of items of it.
	 */
	public record Material(ItemVariant item, int count) {
		/**
		 * Both fields are required here, so a material entry missing "item" or "count" fails to
		 * decode, unlike the optional fields of the outer record.
		 */
		public static final Codec<Material> CODEC = RecordCodecBuilder.create(i -> i.group(
				ItemVariant.CODEC.fieldOf("item").forGetter(Material::item),
				Codec.INT.fieldOf("count").forGetter(Material::count)).apply(i, Material::new));
	}

	public record Rates(Object2DoubleMap<ItemVariant> items, Object2DoubleMap<FluidVariant> fluids, double energy) {
		public static final Codec<Object2DoubleMap<ItemVariant>> ITEM_AMOUNTS_CODEC = Object2DoubleCodec.of(
				ItemVariant.CODEC,
				"item",
				"rate");
		public static final Codec<Object2DoubleMap<FluidVariant>> FLUID_AMOUNTS_CODEC = Object2DoubleCodec.of(
				FluidVariant.CODEC,
				"fluid",
				"rate");
		/**
		 * Shared empty instance whose maps are fastutil's immutable empty maps, so code must not
		 * try to put into them.
		 */
		public static final Rates EMPTY = new Rates(Object2DoubleMaps.emptyMap(), Object2DoubleMaps.emptyMap(), 0);
		public static final Codec<Rates> CODEC = RecordCodecBuilder.create(i -> i.group(
				ITEM_AMOUNTS_CODEC.optionalFieldOf("items", Object2DoubleMaps.emptyMap()).forGetter(Rates::items),
				FLUID_AMOUNTS_CODEC.optionalFieldOf("fluids", Object2DoubleMaps.emptyMap()).forGetter(Rates::fluids),
				Codec.DOUBLE.optionalFieldOf("energy", 0D).forGetter(Rates::energy)).apply(i, Rates::new));

		/**
		 * Counts distinct kinds: each item key, each fluid key, and one more only when energy is
		 * positive. For example, 2 items, 1 fluid and energy 40 give 4, while the same with energy
		 * 0 gives 3.
		 */
		public int kindCount() {
			return items.size() + fluids.size() + (energy > 0 ? 1 : 0);
		}
	}
}
