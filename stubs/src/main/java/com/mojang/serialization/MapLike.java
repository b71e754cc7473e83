// Stand-in for DataFixerUpper's MapLike (not served by any registry): a read-only view of a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

public interface MapLike<T> {
	T get(T key);

	T get(String key);

	Stream<Pair<T, T>> entries();
}
