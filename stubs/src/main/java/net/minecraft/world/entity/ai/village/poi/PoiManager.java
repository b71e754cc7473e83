// Stand-in for Minecraft's PoiManager: the points of interest of one level, kept up to date as blocks
// change.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public class PoiManager {
	private final Map<BlockPos, Holder<PoiType>> records = new LinkedHashMap<>();

	/** Called for every block change of the level. */
	public void updateState(BlockPos pos, BlockState state) {
		PoiTypes.forState(state).ifPresentOrElse(type -> records.put(pos.immutable(), type), () -> records.remove(pos));
	}

	/** Points of a matching type within radius blocks of center. */
	public Stream<BlockPos> findAll(Predicate<Holder<PoiType>> typePredicate, Predicate<BlockPos> posFilter, BlockPos center, int radius, Occupancy occupancy) {
		double max = (double) radius * radius;
		return List.copyOf(records.entrySet()).stream()
				.filter(entry -> entry.getKey().distSqr(center) <= max && typePredicate.test(entry.getValue()) && posFilter.test(entry.getKey()))
				.map(Map.Entry::getKey);
	}

	public enum Occupancy {
		ANY
	}
}
