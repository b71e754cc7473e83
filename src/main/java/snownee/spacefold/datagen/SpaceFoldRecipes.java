/*
 * Generates the crafting recipes for the opener, simulator, factory and simulation redstone. The
 * Fabric provider passes the registries and output to an anonymous vanilla RecipeProvider. Its
 * buildRecipes method defines each shaped recipe's keys, pattern and unlock criterion, then saves
 * it to that output.
 */
package snownee.spacefold.datagen;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricRecipeProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import snownee.spacefold.CoreModule;

public class SpaceFoldRecipes extends FabricRecipeProvider {

	public SpaceFoldRecipes(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
		super(output, registriesFuture);
	}

	@Override
	protected RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
		return new RecipeProvider(registries, output) {

			// Each recipe unlocks once the player holds the named item: the opener unlocks from
			// the simulator, the simulator and factory from crying obsidian, and simulation
			// redstone from a redstone block. The factory pattern puts amethyst, crying obsidian
			// and amethyst on top, with iron and obsidian centred below.
			@Override
			public void buildRecipes() {
				// Opener: an amethyst shard on top of an end rod.
				shaped(RecipeCategory.TOOLS, CoreModule.OPENER.get())
						.define('A', Items.AMETHYST_SHARD)
						.define('E', Items.END_ROD)
						.pattern("A")
						.pattern("E")
						.unlockedBy("has_item", has(CoreModule.SIMULATOR.get()))
						.save(this.output);

				// Simulator: an ender eye between iron ingots, framed by crying obsidian.
				shaped(RecipeCategory.MISC, CoreModule.SIMULATOR.get())
						.define('O', Blocks.CRYING_OBSIDIAN)
						.define('E', Items.ENDER_EYE)
						.define('I', Items.IRON_INGOT)
						.pattern("OOO")
						.pattern("IEI")
						.pattern("OOO")
						.unlockedBy("has_item", has(Blocks.CRYING_OBSIDIAN))
						.save(this.output);

				// Factory: yields two.
				shaped(RecipeCategory.MISC, CoreModule.FACTORY.get(), 2)
						.define('O', Blocks.CRYING_OBSIDIAN)
						.define('A', Items.AMETHYST_SHARD)
						.define('I', Items.IRON_INGOT)
						.pattern("AOA")
						.pattern(" I ")
						.pattern(" O ")
						.unlockedBy("has_item", has(Blocks.CRYING_OBSIDIAN))
						.save(this.output);

				// Simulation redstone: a redstone block set in amethyst.
				shaped(RecipeCategory.REDSTONE, CoreModule.SIMULATION_REDSTONE.get())
						.define('R', Blocks.REDSTONE_BLOCK)
						.define('A', Items.AMETHYST_SHARD)
						.pattern(" A ")
						.pattern("ARA")
						.pattern(" A ")
						.unlockedBy("has_item", has(Blocks.REDSTONE_BLOCK))
						.save(this.output);
			}
		};
	}

	/**
	 * Name that identifies this provider among the data generator's providers.
	 */
	@Override
	public String getName() {
		return "Space Fold - Recipes";
	}
}
