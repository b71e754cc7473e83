// Stand-in for Minecraft's RecipeProvider (the game is not served by any registry): builds recipes into its
// output from buildRecipes.
package net.minecraft.data.recipes;

import java.util.List;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider {
	protected final HolderLookup.Provider registries;
	protected final RecipeOutput output;

	protected RecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
		this.registries = registries;
		this.output = output;
	}

	public abstract void buildRecipes();

	public ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) {
		return shaped(category, result, 1);
	}

	public ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result, int count) {
		return new ShapedRecipeBuilder(category, result, count);
	}

	/** Met once the player has the item. */
	protected Criterion has(ItemLike item) {
		return new Criterion(Identifier.withDefaultNamespace("inventory_changed"), List.of(BuiltInRegistries.ITEM.getKey(item.asItem())));
	}
}
