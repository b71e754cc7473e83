// Stand-in for Minecraft's BlockAndTintGetter (the game is not served by any registry): what a block
// model reads while it is meshed: blocks, fluids, light and tints around it.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

public interface BlockAndTintGetter {
	BlockState getBlockState(BlockPos pos);

	@Nullable BlockEntity getBlockEntity(BlockPos pos);

	FluidState getFluidState(BlockPos pos);

	int getBlockTint(BlockPos pos, ColorResolver resolver);

	int getBrightness(LightLayer layer, BlockPos pos);

	LevelLightEngine getLightEngine();

	CardinalLighting cardinalLighting();

	int getHeight();

	int getMinY();
}
