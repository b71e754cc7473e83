package snownee.spacefold.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import snownee.spacefold.CoreModule;

/**
 * Shell block of a room. FACING points into the room; the window registrations, listed in the
 * chamber_windows tag, hide the faces they share with each other, as glass does.
 */
public class ChamberWallBlock extends DirectionalBlock {
	public static final MapCodec<ChamberWallBlock> CODEC = simpleCodec(ChamberWallBlock::new);

	public ChamberWallBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
	}

	@Override
	protected MapCodec<? extends ChamberWallBlock> codec() {
		return CODEC;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
		return state.is(CoreModule.CHAMBER_WINDOWS) && adjacent.is(CoreModule.CHAMBER_WINDOWS) || super.skipRendering(state, adjacent, direction);
	}
}
