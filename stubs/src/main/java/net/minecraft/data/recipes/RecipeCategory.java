// Stand-in for Minecraft's RecipeCategory (the game is not served by any registry): the recipe book tab a
// recipe goes in, and the crafting book category written into a crafting recipe.
package net.minecraft.data.recipes;

public enum RecipeCategory {
	TOOLS("equipment"),
	REDSTONE("redstone"),
	MISC("misc");

	private final String craftingCategory;

	RecipeCategory(String craftingCategory) {
		this.craftingCategory = craftingCategory;
	}

	public String craftingCategory() {
		return craftingCategory;
	}
}
