// Stand-in for Fabric API's CustomIngredient (Fabric API is not served by any registry): an ingredient
// that tests each stack itself, usable as a vanilla Ingredient.
package net.fabricmc.fabric.api.recipe.v1.ingredient;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public interface CustomIngredient {
	boolean test(ItemStack stack);

	Stream<Holder<Item>> items();

	boolean requiresTesting();

	SlotDisplay display();

	CustomIngredientSerializer<?> getSerializer();

	default Ingredient toVanilla() {
		return Ingredient.ofCustom(this);
	}
}
