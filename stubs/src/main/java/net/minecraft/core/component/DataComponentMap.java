// Stand-in for Minecraft's DataComponentMap: an immutable set of data components, and a codec that
// writes the persistent ones by type id.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * This is a final class that does not implement Iterable, whereas the game's DataComponentMap is
 * an interface that extends Iterable over typed components.
 */
public final class DataComponentMap implements DataComponentGetter {
	public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

	public static final Codec<DataComponentMap> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<DataComponentMap, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getMap(input).flatMap(map -> {
				Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
				DataResult<Map<DataComponentType<?>, Object>> result = DataResult.success(values);
				for (Pair<T, T> entry : map.entries().toList()) {
					DataResult<Object> value = ops.getStringValue(entry.getFirst()).flatMap(Identifier::read).flatMap(id -> {
						DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
						if (type == null || type.codec() == null) {
							return DataResult.error(() -> "Unknown component " + id);
						}
						return type.codec().parse(ops, entry.getSecond()).map(v -> {
							values.put(type, v);
							return v;
						});
					});
					result = result.apply2((m, v) -> m, value);
				}
				return result.map(m -> Pair.of(new DataComponentMap(m), ops.empty()));
			});
		}

		@Override
		public <T> DataResult<T> encode(DataComponentMap input, DynamicOps<T> ops, T prefix) {
			RecordBuilder<T> builder = ops.mapBuilder();
			input.values.forEach((type, value) -> {
				if (type.codec() != null) {
					builder.add(type.toString(), encodeValue(type, value, ops));
				}
			});
			return builder.build(prefix);
		}
	};

	private final Map<DataComponentType<?>, Object> values;

	private DataComponentMap(Map<DataComponentType<?>, Object> values) {
		this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
	}

	@SuppressWarnings("unchecked")
	private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
		return type.codec().encodeStart(ops, (V) value);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		return (T) values.get(type);
	}

	public Set<DataComponentType<?>> keySet() {
		return values.keySet();
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataComponentMap other && values.equals(other.values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}

	public static final class Builder {
		private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

		/** A null value leaves the component out. */
		public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
			if (value == null) {
				values.remove(type);
			} else {
				values.put(type, value);
			}
			return this;
		}

		public Builder addAll(DataComponentMap map) {
			values.putAll(map.values);
			return this;
		}

		public DataComponentMap build() {
			return new DataComponentMap(values);
		}
	}
}
