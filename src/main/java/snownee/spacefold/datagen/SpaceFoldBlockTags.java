/*
 * Generates block tag data: it groups the two window blocks into the mod's window tag, marks the
 * four shell blocks immune to the ender dragon and the wither, and gives the machinery pickaxe
 * mining plus a required tool tier. Each entry resolves its registered block through get() while
 * the tags are being built.
 */
package snownee.spacefold.datagen;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricTagsProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.tags.BlockTags;

import snownee.spacefold.CoreModule;

public class SpaceFoldBlockTags extends FabricTagsProvider.BlockTagsProvider {

	public SpaceFoldBlockTags(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registryLookupFuture) {
		super(output, registryLookupFuture);
	}

	@Override
	protected void addTags(HolderLookup.Provider registries) {
		// Window blocks.
		valueLookupBuilder(CoreModule.CHAMBER_WINDOWS)
				.add(CoreModule.CHAMBER_WINDOW.get(), CoreModule.INTERFACE_WINDOW.get());

		// Chamber shell blocks are immune to bosses.
		valueLookupBuilder(BlockTags.DRAGON_IMMUNE).add(CoreModule.CHAMBER_WALL.get(), CoreModule.CHAMBER_WINDOW.get(),
				CoreModule.INTERFACE.get(), CoreModule.INTERFACE_WINDOW.get());
		valueLookupBuilder(BlockTags.WITHER_IMMUNE).add(CoreModule.CHAMBER_WALL.get(), CoreModule.CHAMBER_WINDOW.get(),
				CoreModule.INTERFACE.get(), CoreModule.INTERFACE_WINDOW.get());

		// Machinery mining tools.
		valueLookupBuilder(BlockTags.MINEABLE_WITH_PICKAXE).add(CoreModule.SIMULATOR.get(), CoreModule.FACTORY.get(),
				CoreModule.REPEATER.get(), CoreModule.SIMULATION_REDSTONE.get());
		// The simulator and factory need a diamond-tier tool and the repeater an iron one;
		// simulation redstone is in the pickaxe tag but in no tier tag, so any pickaxe mines it.
		valueLookupBuilder(BlockTags.NEEDS_DIAMOND_TOOL).add(CoreModule.SIMULATOR.get(), CoreModule.FACTORY.get());
		valueLookupBuilder(BlockTags.NEEDS_IRON_TOOL).add(CoreModule.REPEATER.get());
	}
}
