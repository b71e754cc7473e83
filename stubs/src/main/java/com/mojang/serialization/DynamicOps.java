// Stand-in for DataFixerUpper's DynamicOps (not served by any registry): reads and writes values of one
// serialized format. Only what the codecs here need.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
	T empty();

	T createInt(int value);

	T createLong(long value);

	T createFloat(float value);

	T createDouble(double value);

	T createBoolean(boolean value);

	T createString(String value);

	DataResult<Number> getNumberValue(T input);

	DataResult<String> getStringValue(T input);

	default DataResult<Boolean> getBooleanValue(T input) {
		return getNumberValue(input).map(number -> number.byteValue() != 0);
	}

	T createList(Stream<T> values);

	DataResult<Stream<T>> getStream(T input);

	default T createIntList(IntStream values) {
		return createList(values.mapToObj(this::createInt));
	}

	default DataResult<IntStream> getIntStream(T input) {
		return getStream(input).flatMap(stream -> {
			List<T> list = stream.toList();
			int[] values = new int[list.size()];
			for (int i = 0; i < values.length; i++) {
				DataResult<Number> number = getNumberValue(list.get(i));
				if (number.isError()) {
					return DataResult.error(() -> "Not a list of numbers: " + input);
				}
				values[i] = number.getOrThrow().intValue();
			}
			return DataResult.success(IntStream.of(values));
		});
	}

	/** Keys must be strings of this format. */
	T createMap(Stream<Pair<T, T>> entries);

	DataResult<MapLike<T>> getMap(T input);

	/** Adds the entries to a map, or to a new map when the prefix is empty. */
	DataResult<T> mergeToMap(T prefix, List<Pair<T, T>> entries);

	/** A plain value can only be written into an empty prefix. */
	default DataResult<T> mergeToPrimitive(T prefix, T value) {
		return prefix.equals(empty()) ? DataResult.success(value) : DataResult.error(() -> "Cannot write " + value + " into " + prefix, value);
	}

	default RecordBuilder<T> mapBuilder() {
		return new RecordBuilder<>(this);
	}
}
