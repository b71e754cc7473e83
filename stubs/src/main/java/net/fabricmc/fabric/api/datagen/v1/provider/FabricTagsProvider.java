// Stand-in for Fabric API's FabricTagsProvider: writes the tags that addTags builds, for one registry, to
// data/NAMESPACE/tags/REGISTRY/PATH.json as {"values": [ids]}.
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagAppender;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public abstract class FabricTagsProvider<T> implements DataProvider {
	private final FabricPackOutput output;
	private final ResourceKey<? extends Registry<T>> registryKey;
	private final CompletableFuture<HolderLookup.Provider> registriesFuture;
	private final Map<TagKey<T>, List<Identifier>> tags = new LinkedHashMap<>();

	public FabricTagsProvider(FabricPackOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> registriesFuture) {
		this.output = output;
		this.registryKey = registryKey;
		this.registriesFuture = registriesFuture;
	}

	protected abstract void addTags(HolderLookup.Provider registries);

	/** Adds entries to the tag by their registry ids. */
	protected TagAppender<T, T> valueLookupBuilder(TagKey<T> tag) {
		List<Identifier> values = tags.computeIfAbsent(tag, key -> new ArrayList<>());
		Registry<T> registry = BuiltInRegistries.get(registryKey);
		return new TagAppender<>() {
			@Override
			public TagAppender<T, T> add(T element) {
				Identifier id = registry.getKey(element);
				if (id == null) {
					throw new IllegalArgumentException("Not registered in " + registryKey.identifier() + ": " + element);
				}
				values.add(id);
				return this;
			}
		};
	}

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		return registriesFuture.thenCompose(registries -> {
			tags.clear();
			addTags(registries);
			// Only the registry's path is used, so a registry outside the minecraft namespace
			// writes to tags/PATH, unlike vanilla, whose tag folder for such a registry also holds
			// the namespace, as tags/NAMESPACE/PATH.
			PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/" + registryKey.identifier().getPath());
			return CompletableFuture.allOf(tags.entrySet().stream().map(entry -> {
				JsonArray values = new JsonArray();
				entry.getValue().forEach(id -> values.add(id.toString()));
				JsonObject json = new JsonObject();
				json.add("values", values);
				return DataProvider.saveStable(cache, json, paths.json(entry.getKey().location()));
			}).toArray(CompletableFuture[]::new));
		});
	}

	@Override
	public String getName() {
		return "Tags for " + registryKey.identifier();
	}

	public abstract static class BlockTagsProvider extends FabricTagsProvider<Block> {
		public BlockTagsProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
			super(output, Registries.BLOCK, registriesFuture);
		}
	}
}
