// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod's data names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Only five vanilla tags are defined here, while the game's BlockTags has many more.
 */
public final class BlockTags {
	public static final TagKey<Block> DRAGON_IMMUNE = create("dragon_immune");
	public static final TagKey<Block> WITHER_IMMUNE = create("wither_immune");
	public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");
	public static final TagKey<Block> NEEDS_DIAMOND_TOOL = create("needs_diamond_tool");
	public static final TagKey<Block> NEEDS_IRON_TOOL = create("needs_iron_tool");

	private BlockTags() {
	}

	private static TagKey<Block> create(String name) {
		return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
	}
}
