// Stand-in for Minecraft's LevelReader (the game is not served by any registry): read access to blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public interface LevelReader {
	BlockState getBlockState(BlockPos pos);

	@Nullable BlockEntity getBlockEntity(BlockPos pos);
}
