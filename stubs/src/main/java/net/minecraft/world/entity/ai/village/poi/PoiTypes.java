// Stand-in for Minecraft's PoiTypes: which block states make which point of interest.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
	private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

	private PoiTypes() {
	}

	public static void registerBlockStates(Holder<PoiType> type, Set<BlockState> states) {
		// Silently overwrites a state already mapped to another type, where Minecraft throws.
		states.forEach(state -> TYPE_BY_STATE.put(state, type));
	}

	public static Optional<Holder<PoiType>> forState(BlockState state) {
		return Optional.ofNullable(TYPE_BY_STATE.get(state));
	}
}
