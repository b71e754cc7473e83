// Stand-in for Minecraft's WorldlyContainerHolder: a block that holds a container without a block
// entity.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldlyContainerHolder {
	WorldlyContainer getContainer(BlockState state, Level level, BlockPos pos);
}
