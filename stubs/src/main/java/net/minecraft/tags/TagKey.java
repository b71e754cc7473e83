// Stand-in for Minecraft's TagKey (the game is not served by any registry): a named set of registry
// entries, read from data/NAMESPACE/tags/REGISTRY/PATH.json on the class path ("values": ids, or
// "#tag" for another tag). A tag without a file is empty.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
	private static final Map<TagKey<?>, Set<Identifier>> MEMBERS = new ConcurrentHashMap<>();

	public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		return new TagKey<>(registry, location);
	}

	public boolean contains(T value) {
		Registry<T> entries = BuiltInRegistries.get(registry);
		Identifier id = entries == null ? null : entries.getKey(value);
		return id != null && members().contains(id);
	}

	/** The ids in this tag, with nested tags expanded; loaded once. */
	public Set<Identifier> members() {
		Set<Identifier> members = MEMBERS.get(this);
		if (members == null) {
			members = Collections.unmodifiableSet(load());
			MEMBERS.put(this, members);
		}
		return members;
	}

	private Set<Identifier> load() {
		Set<Identifier> members = new HashSet<>();
		String path = "data/" + location.getNamespace() + "/tags/" + registry.identifier().getPath() + "/" + location.getPath() + ".json";
		try {
			for (URL url : Collections.list(TagKey.class.getClassLoader().getResources(path))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					// Values from every file found are merged, and "replace" is not read, unlike
					// Minecraft, where "replace": true drops the entries loaded from earlier
					// packs.
					for (JsonElement value : json.getAsJsonArray("values")) {
						String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
						if (entry.startsWith("#")) {
							members.addAll(new TagKey<>(registry, Identifier.parse(entry.substring(1))).members());
						} else {
							members.add(Identifier.parse(entry));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return members;
	}

	@Override
	public String toString() {
		return "TagKey[" + registry.identifier() + " / " + location + "]";
	}
}
