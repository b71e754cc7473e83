// Stand-in for Minecraft's ShapedRecipeBuilder (the game is not served by any registry): a crafting recipe
// with a pattern, saved as "minecraft:crafting_shaped" JSON under its result's item id.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Criterion;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder {
	private final RecipeCategory category;
	private final Item result;
	private final int count;
	private final List<String> rows = new ArrayList<>();
	private final Map<Character, Item> key = new LinkedHashMap<>();
	private final Map<String, Criterion> criteria = new LinkedHashMap<>();

	public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
		this.category = category;
		this.result = result.asItem();
		this.count = count;
	}

	/**
	 * A space symbol is accepted here, unlike Minecraft, which reserves ' ' and throws when it is
	 * defined.
	 */
	public ShapedRecipeBuilder define(Character symbol, ItemLike item) {
		if (key.containsKey(symbol)) {
			throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined");
		}
		key.put(symbol, item.asItem());
		return this;
	}

	public ShapedRecipeBuilder pattern(String row) {
		if (!rows.isEmpty() && row.length() != rows.getFirst().length()) {
			throw new IllegalArgumentException("Pattern must be the same width on every line");
		}
		rows.add(row);
		return this;
	}

	public ShapedRecipeBuilder unlockedBy(String name, Criterion criterion) {
		criteria.put(name, criterion);
		return this;
	}

	/**
	 * The criteria are only checked for being present and then dropped: no unlock advancement goes
	 * to the output, unlike Minecraft's save, which passes one along with the recipe.
	 */
	public void save(RecipeOutput output) {
		Identifier id = BuiltInRegistries.ITEM.getKey(result);
		if (criteria.isEmpty()) {
			throw new IllegalStateException("No way of obtaining recipe " + id);
		}
		JsonObject keyJson = new JsonObject();
		for (Map.Entry<Character, Item> entry : key.entrySet()) {
			if (rows.stream().noneMatch(row -> row.indexOf(entry.getKey()) >= 0)) {
				throw new IllegalStateException("Symbol '" + entry.getKey() + "' is defined but not used in recipe " + id);
			}
			keyJson.addProperty(entry.getKey().toString(), BuiltInRegistries.ITEM.getKey(entry.getValue()).toString());
		}
		JsonArray pattern = new JsonArray();
		for (String row : rows) {
			for (char symbol : row.toCharArray()) {
				if (symbol != ' ' && !key.containsKey(symbol)) {
					throw new IllegalStateException("Symbol '" + symbol + "' is used but not defined in recipe " + id);
				}
			}
			pattern.add(row);
		}
		JsonObject resultJson = new JsonObject();
		resultJson.addProperty("count", count);
		resultJson.addProperty("id", id.toString());
		JsonObject recipe = new JsonObject();
		recipe.addProperty("type", "minecraft:crafting_shaped");
		recipe.addProperty("category", category.craftingCategory());
		recipe.add("key", keyJson);
		recipe.add("pattern", pattern);
		recipe.add("result", resultJson);
		output.accept(id, recipe);
	}
}
