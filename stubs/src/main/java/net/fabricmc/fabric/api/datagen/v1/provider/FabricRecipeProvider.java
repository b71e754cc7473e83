// Stand-in for Fabric API's FabricRecipeProvider: writes the recipes that its recipe provider builds to
// data/NAMESPACE/recipe/PATH.json.
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.resources.Identifier;

public abstract class FabricRecipeProvider implements DataProvider {
	private final FabricPackOutput output;
	private final CompletableFuture<HolderLookup.Provider> registriesFuture;

	public FabricRecipeProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
		this.output = output;
		this.registriesFuture = registriesFuture;
	}

	protected abstract RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output);

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		return registriesFuture.thenCompose(registries -> {
			Map<Identifier, JsonObject> recipes = new LinkedHashMap<>();
			createRecipeProvider(registries, (id, recipe) -> {
				if (recipes.put(id, recipe) != null) {
					throw new IllegalStateException("Duplicate recipe " + id);
				}
			}).buildRecipes();
			// Only the recipe files are written here, unlike the vanilla recipe runner, which also
			// saves an unlock advancement for each recipe.
			PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipe");
			return CompletableFuture.allOf(recipes.entrySet().stream()
					.map(entry -> DataProvider.saveStable(cache, entry.getValue(), paths.json(entry.getKey())))
					.toArray(CompletableFuture[]::new));
		});
	}
}
