// Stand-in for Minecraft's Registry: the entries of one kind (blocks, items...) by id, in order of
// registration.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, T> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> byValue = new IdentityHashMap<>();
	private final Map<T, Holder<T>> holders = new IdentityHashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		if (registry.byId.containsKey(id)) {
			throw new IllegalStateException("Duplicate id " + id + " in " + registry.key.identifier());
		}
		registry.byId.put(id, value);
		registry.byValue.put(value, id);
		return value;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public @Nullable Identifier getKey(T value) {
		return byValue.get(value);
	}

	public Optional<ResourceKey<T>> getResourceKey(T value) {
		return Optional.ofNullable(getKey(value)).map(id -> ResourceKey.create(key, id));
	}

	/**
	 * Gives null for an unknown id, even for blocks and items, where Minecraft's defaulted
	 * registries return air.
	 */
	public @Nullable T getValue(Identifier id) {
		return byId.get(id);
	}

	public boolean containsKey(Identifier id) {
		return byId.containsKey(id);
	}

	public Set<Identifier> keySet() {
		return byId.keySet();
	}

	/**
	 * A registered entry also gets a keyless direct holder here, where Minecraft returns its
	 * reference holder.
	 */
	public Holder<T> wrapAsHolder(T value) {
		return holders.computeIfAbsent(value, Holder::direct);
	}

	public Stream<T> stream() {
		return byId.values().stream();
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().iterator();
	}

	/** Entries written as their ids. */
	public Codec<T> byNameCodec() {
		return Identifier.CODEC.flatXmap(id -> {
			T value = getValue(id);
			return value == null ? DataResult.error(() -> "Unknown " + key.identifier().getPath() + ": " + id) : DataResult.success(value);
		}, value -> {
			Identifier id = getKey(value);
			return id == null ? DataResult.error(() -> "Unregistered " + key.identifier().getPath() + ": " + value) : DataResult.success(id);
		});
	}

	@Override
	public String toString() {
		return "Registry[" + key.identifier() + "]";
	}
}
