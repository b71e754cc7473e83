// Stand-in for Minecraft's RecipeOutput (the game is not served by any registry): takes each recipe a
// provider builds, as its id and JSON.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;

public interface RecipeOutput {
	void accept(Identifier id, JsonObject recipe);
}
