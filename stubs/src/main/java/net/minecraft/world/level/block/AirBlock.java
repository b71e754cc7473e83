// Stand-in for Minecraft's AirBlock: the empty block.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

/**
 * Air, whose isAir always returns true.
 */
public class AirBlock extends Block {
	public AirBlock(Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends Block> codec() {
		return simpleCodec(AirBlock::new);
	}

	@Override
	public boolean isAir() {
		return true;
	}
}
