/*
 * A redstone source whose output depends only on its POWERED state: it gives full strength 15 to
 * every side while POWERED is true, and 0 otherwise.
 */
package snownee.spacefold.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A redstone source that the simulation powers only while it counts.
 */
public class SimulationRedstoneBlock extends Block {
	public static final MapCodec<SimulationRedstoneBlock> CODEC = simpleCodec(SimulationRedstoneBlock::new);
	public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

	public SimulationRedstoneBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// It starts unpowered, so a newly placed block gives no signal until something sets
		// POWERED.
		registerDefaultState(defaultBlockState().setValue(POWERED, false));
	}

	@Override
	protected MapCodec<? extends SimulationRedstoneBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(POWERED);
	}

	@Override
	protected boolean isSignalSource(BlockState state) {
		// It always reports itself as a source, even when off, so neighbours ask getSignal and
		// read 0 while it is unpowered.
		return true;
	}

	@Override
	protected int getSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
		// The direction is ignored, so the same level goes out on all six faces.
		return state.getValue(POWERED) ? 15 : 0;
	}
}
