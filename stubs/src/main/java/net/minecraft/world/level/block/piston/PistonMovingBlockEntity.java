// Stand-in for Minecraft's PistonMovingBlockEntity: the block a piston is moving.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PistonMovingBlockEntity extends BlockEntity {
	private final BlockState movedState;

	/**
	 * Keeps only the moved state, without Minecraft's direction and progress.
	 */
	public PistonMovingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, BlockState movedState) {
		super(type, pos, state);
		this.movedState = movedState;
	}

	public BlockState getMovedState() {
		return movedState;
	}
}
