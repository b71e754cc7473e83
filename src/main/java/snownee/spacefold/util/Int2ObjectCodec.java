/*
 * Builds codecs for int-keyed maps, written as maps whose keys are decimal strings. Decoding
 * continues past bad entries: entries that parse go into the result, while failed raw pairs are
 * collected and appended to the error message. The map of entries that parsed is attached as a
 * partial result.
 */
package snownee.spacefold.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.datafixers.util.Unit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

public final class Int2ObjectCodec {

	private Int2ObjectCodec() {
	}

	public static <V> Codec<Int2ObjectMap<@Nullable V>> of(Codec<V> elementCodec) {
		return new Codec<>() {
			@SuppressWarnings("UnstableApiUsage")
			@Override
			public <T> DataResult<Pair<Int2ObjectMap<V>, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getMap(input).flatMap(map -> {
					Int2ObjectMap<V> result = new Int2ObjectOpenHashMap<>();
					var failed = Stream.<Pair<T, T>>builder();
					// Each entry's key and value are parsed on their own. A failure in any entry
					// turns the running result into an error, but the fold still goes on to the
					// remaining entries.
					var accum = map.entries().reduce(DataResult.success(Unit.INSTANCE, Lifecycle.stable()), (running, pair) -> {
						var keyResult = parseKey(ops, pair.getFirst());
						var valueResult = elementCodec.parse(ops, pair.getSecond());
						var entryResult = keyResult.apply2stable(Pair::of, valueResult);
						var entry = entryResult.resultOrPartial();

						if (entry.isPresent()) {
							// Keys are compared after parsing, so "1" and "01" both become 1, and
							// the entry put later overwrites the earlier one.
							result.put((int) entry.get().getFirst(), entry.get().getSecond());
						} else {
							failed.add(pair);
						}

						return running.apply2stable((u, p) -> u, entryResult);
					}, (r1, r2) -> r1.apply2stable((u1, u2) -> u1, r2));
					var errors = ops.createMap(failed.build());
					// setPartial keeps the entries that parsed available even when accum is an
					// error, and the error text lists every entry that failed.
					return accum.map(unit -> Pair.of(result, input)).setPartial(Pair.of(result, input)).mapError(e -> e + " missed input: " + errors);
				});
			}

			@SuppressWarnings("UnstableApiUsage")
			@Override
			public <T> DataResult<T> encode(Int2ObjectMap<V> input, DynamicOps<T> ops, T prefix) {
				var builder = ops.mapBuilder();
				for (var entry : input.int2ObjectEntrySet()) {
					// Keys are written as decimal strings, so 42 becomes "42". A value that fails
					// to encode passes its error through the builder's result.
					builder.add(ops.createString(Integer.toString(entry.getIntKey())), elementCodec.encodeStart(ops, entry.getValue()));
				}
				return builder.build(prefix);
			}

			@Override
			public String toString() {
				return "Int2ObjectCodec[" + elementCodec + "]";
			}
		};
	}

	private static <T> DataResult<Integer> parseKey(DynamicOps<T> ops, T input) {
		return Codec.STRING.parse(ops, input).flatMap(s -> {
			try {
				// Integer.valueOf accepts an optional sign, so "-3" parses to -3. Text such as
				// "abc", or an out-of-range value such as "3000000000", gives an error result.
				return DataResult.success(Integer.valueOf(s));
			} catch (NumberFormatException e) {
				return DataResult.error(() -> "Not a valid integer key: '" + s + "'");
			}
		});
	}

}
