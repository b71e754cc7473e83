// Stand-in for Minecraft's Items: the vanilla items that the mod names, the buckets, and the items of
// the vanilla blocks the stand-in holds.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers a few vanilla items under the minecraft namespace, each block item named by its
 * block's id path. Unlike the game, the end rod, wet sponge, oak sign and ender eye are plain
 * items here, not block-placing or special item classes.
 */
public final class Items {
	public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
	public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
	public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
	public static final Item END_ROD = register("end_rod", new Item(new Item.Properties()));
	public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
	public static final Item OAK_SIGN = register("oak_sign", new Item(new Item.Properties().stacksTo(16)));
	public static final Item WET_SPONGE = register("wet_sponge", new Item(new Item.Properties()));
	public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
	public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));
	public static final Item CRYING_OBSIDIAN = block(Blocks.CRYING_OBSIDIAN);
	public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
	public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
	public static final Item RESPAWN_ANCHOR = block(Blocks.RESPAWN_ANCHOR);

	private Items() {
	}

	private static Item block(Block block) {
		return register(block.getId().getPath(), new BlockItem(block, new Item.Properties()));
	}

	private static Item register(String name, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
	}
}
