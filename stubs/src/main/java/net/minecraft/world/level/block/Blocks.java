// Stand-in for Minecraft's Blocks (the game is not served by any registry): the vanilla blocks that the
// mod names.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Only six blocks exist here, and each is set up with strength alone, unlike Minecraft's full list
 * with sounds, colours and other settings.
 */
public final class Blocks {
	public static final Block AIR = register("air", new AirBlock(Properties.of()));
	public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().strength(50, 1200)));
	public static final Block IRON_BLOCK = register("iron_block", new Block(Properties.of().strength(5, 6)));
	public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5, 6)));
	public static final Block RESPAWN_ANCHOR = register("respawn_anchor", new RespawnAnchorBlock(Properties.of().strength(50, 1200)));
	public static final Block MOVING_PISTON = register("moving_piston", new Block(Properties.of().strength(-1, 0)));

	private Blocks() {
	}

	private static Block register(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
	}
}
