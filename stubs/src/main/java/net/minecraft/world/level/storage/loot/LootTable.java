// Stand-in for Minecraft's LootTable: a block's drops from data/NAMESPACE/loot_table/blocks/PATH.json.
// Only "minecraft:item" entries (with an optional "count") in pools rolled "rolls" times are read.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class LootTable {
	private static final LootTable EMPTY = new LootTable(List.of());
	private static final Map<Block, LootTable> BY_BLOCK = new ConcurrentHashMap<>();

	private final List<Drop> drops;

	private LootTable(List<Drop> drops) {
		this.drops = drops;
	}

	public static LootTable forBlock(Block block) {
		return BY_BLOCK.computeIfAbsent(block, LootTable::load);
	}

	private static LootTable load(Block block) {
		Identifier id = block.getId();
		String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
		try (InputStream stream = LootTable.class.getClassLoader().getResourceAsStream(path)) {
			if (stream == null) {
				return EMPTY;
			}
			JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			List<Drop> drops = new ArrayList<>();
			for (JsonElement pool : json.getAsJsonArray("pools")) {
				JsonObject poolJson = pool.getAsJsonObject();
				// Only a plain integer is read here; Minecraft also accepts number providers such
				// as a uniform range, which fail here.
				int rolls = poolJson.has("rolls") ? poolJson.get("rolls").getAsInt() : 1;
				for (JsonElement entry : poolJson.getAsJsonArray("entries")) {
					JsonObject entryJson = entry.getAsJsonObject();
					// Other entry types, conditions and functions are skipped; Minecraft evaluates
					// all of them.
					if ("minecraft:item".equals(entryJson.get("type").getAsString())) {
						Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entryJson.get("name").getAsString()));
						int count = entryJson.has("count") ? entryJson.get("count").getAsInt() : 1;
						for (int roll = 0; roll < rolls; roll++) {
							drops.add(new Drop(item, count));
						}
					}
				}
			}
			return new LootTable(drops);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The params are ignored and nothing is random, so every call returns the same drops.
	 */
	public List<ItemStack> getRandomItems(LootParams.Builder params) {
		List<ItemStack> stacks = new ArrayList<>();
		drops.forEach(drop -> stacks.add(new ItemStack(drop.item(), drop.count())));
		return stacks;
	}

	private record Drop(Item item, int count) {
	}
}
