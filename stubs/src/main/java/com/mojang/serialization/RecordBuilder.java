// Stand-in for DataFixerUpper's RecordBuilder (not served by any registry): collects the fields of a map
// value and merges them into a prefix.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class RecordBuilder<T> {
	private final DynamicOps<T> ops;
	private final List<Pair<T, T>> entries = new ArrayList<>();
	private DataResult<?> errors = DataResult.success(com.mojang.datafixers.util.Unit.INSTANCE);

	public RecordBuilder(DynamicOps<T> ops) {
		this.ops = ops;
	}

	public DynamicOps<T> ops() {
		return ops;
	}

	public RecordBuilder<T> add(T key, T value) {
		entries.add(Pair.of(key, value));
		return this;
	}

	public RecordBuilder<T> add(String key, T value) {
		return add(ops.createString(key), value);
	}

	/** A failed value is left out and its error kept; the other fields are still written. */
	public RecordBuilder<T> add(T key, DataResult<T> value) {
		value.resultOrPartial().ifPresent(v -> entries.add(Pair.of(key, v)));
		errors = errors.apply2((a, b) -> a, value);
		return this;
	}

	public RecordBuilder<T> add(String key, DataResult<T> value) {
		return add(ops.createString(key), value);
	}

	/** Records an error without a field. */
	public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
		errors = errors.apply2((a, b) -> a, result);
		return this;
	}

	public DataResult<T> build(T prefix) {
		DataResult<T> merged = ops.mergeToMap(prefix, entries);
		if (errors.isSuccess()) {
			return merged;
		}
		return merged.flatMap(map -> DataResult.error(() -> errors.errorMessage().orElse(""), map));
	}
}
