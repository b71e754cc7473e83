// Stand-in for Minecraft's LevelLightEngine (the game is not served by any registry): light of a level;
// the stand-in keeps none, so every position is fully lit.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
	public static final LevelLightEngine EMPTY = new LevelLightEngine();

	public int getRawBrightness(BlockPos pos, int skyDarken) {
		return 15;
	}
}
