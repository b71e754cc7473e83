// Stand-in for DataFixerUpper's Codec (not served by any registry): turns values into a serialized
// format through DynamicOps and back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

public interface Codec<A> {
	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decode(ops, input).map(Pair::getFirst);
	}

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops, ops.empty());
	}

	/** A required field of a map. */
	default MapCodec<A> fieldOf(String name) {
		Codec<A> codec = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
				T value = input.get(name);
				if (value == null) {
					return DataResult.error(() -> "No key " + name + " in " + input);
				}
				return codec.parse(ops, value);
			}

			@Override
			public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return prefix.add(name, codec.encodeStart(ops, input));
			}
		};
	}

	/** A field that may be absent; a present field that fails to decode is an error. */
	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		Codec<A> codec = this;
		return new MapCodec<>() {
			@Override
			public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
				T value = input.get(name);
				if (value == null) {
					return DataResult.success(Optional.empty());
				}
				return codec.parse(ops, value).map(Optional::of);
			}

			@Override
			public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
			}
		};
	}

	/** Absent reads as the default; the default is not written. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return optionalFieldOf(name).xmap(value -> value.orElse(defaultValue), value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
	}

	/** Elements that fail to decode are left out of the partial list, and their errors joined. */
	default Codec<List<A>> listOf() {
		Codec<A> codec = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getStream(input).flatMap(stream -> {
					List<A> list = new ArrayList<>();
					DataResult<List<A>> result = DataResult.success(list);
					for (T element : stream.toList()) {
						DataResult<A> decoded = codec.parse(ops, element);
						decoded.resultOrPartial().ifPresent(list::add);
						result = result.apply2((l, e) -> l, decoded);
					}
					// The pair's second value here is always the input itself, whereas the
					// library's list codec gives back a list of the elements that failed to
					// decode.
					return result.setPartial(list).map(l -> Pair.of(List.copyOf(l), input));
				});
			}

			@Override
			public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
				List<T> elements = new ArrayList<>();
				DataResult<List<T>> result = DataResult.success(elements);
				for (A element : input) {
					DataResult<T> encoded = codec.encodeStart(ops, element);
					encoded.resultOrPartial().ifPresent(elements::add);
					result = result.apply2((l, e) -> l, encoded);
				}
				// Writing through mergeToPrimitive makes any non-empty prefix fail, with the list
				// kept as the partial value; the library builds lists with mergeToList, which
				// appends to a prefix that is already a list.
				return result.setPartial(elements).flatMap(l -> ops.mergeToPrimitive(prefix, ops.createList(l.stream())));
			}

			@Override
			public String toString() {
				return "ListCodec[" + codec + "]";
			}
		};
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
		return flatXmap(to, s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
		Codec<A> codec = this;
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
				return codec.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst()).<Pair<S, T>>map(s -> Pair.of(s, pair.getSecond())));
			}

			@Override
			public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
				return from.apply(input).<A>map(a -> a).flatMap(a -> codec.encode(a, ops, prefix));
			}

			// Shows the wrapped codec's name unchanged, where the library appends a marker such as
			// "[xmapped]" or "[flatXmapped]".
			@Override
			public String toString() {
				return codec.toString();
			}
		};
	}

	/** A codec of a plain value written with one create method and read with one getter. */
	private static <A> Codec<A> primitive(String name, PrimitiveWriter<A> writer, PrimitiveReader<A> reader) {
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return reader.read(ops, input).map(value -> Pair.of(value, ops.empty()));
			}

			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				return ops.mergeToPrimitive(prefix, writer.write(ops, input));
			}

			@Override
			public String toString() {
				return name;
			}
		};
	}

	interface PrimitiveWriter<A> {
		<T> T write(DynamicOps<T> ops, A value);
	}

	interface PrimitiveReader<A> {
		<T> DataResult<A> read(DynamicOps<T> ops, T input);
	}

	Codec<Boolean> BOOL = primitive("Bool", new PrimitiveWriter<>() {
		public <T> T write(DynamicOps<T> ops, Boolean value) {
			return ops.createBoolean(value);
		}
	}, new PrimitiveReader<>() {
		public <T> DataResult<Boolean> read(DynamicOps<T> ops, T input) {
			return ops.getBooleanValue(input);
		}
	});
	/** Any number, written at its own width. */
	Codec<Number> NUMBER = primitive("Number", new PrimitiveWriter<>() {
		public <T> T write(DynamicOps<T> ops, Number value) {
			return switch (value) {
				case Integer i -> ops.createInt(i);
				case Long l -> ops.createLong(l);
				case Float f -> ops.createFloat(f);
				default -> ops.createDouble(value.doubleValue());
			};
		}
	}, new PrimitiveReader<>() {
		public <T> DataResult<Number> read(DynamicOps<T> ops, T input) {
			return ops.getNumberValue(input);
		}
	});
	Codec<Integer> INT = NUMBER.xmap(Number::intValue, i -> i);
	Codec<Long> LONG = NUMBER.xmap(Number::longValue, l -> l);
	Codec<Float> FLOAT = NUMBER.xmap(Number::floatValue, f -> f);
	Codec<Double> DOUBLE = NUMBER.xmap(Number::doubleValue, d -> d);
	Codec<String> STRING = primitive("String", new PrimitiveWriter<>() {
		public <T> T write(DynamicOps<T> ops, String value) {
			return ops.createString(value);
		}
	}, new PrimitiveReader<>() {
		public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input);
		}
	});
	Codec<IntStream> INT_STREAM = primitive("IntStream", new PrimitiveWriter<>() {
		public <T> T write(DynamicOps<T> ops, IntStream value) {
			return ops.createIntList(value);
		}
	}, new PrimitiveReader<>() {
		public <T> DataResult<IntStream> read(DynamicOps<T> ops, T input) {
			return ops.getIntStream(input);
		}
	});
}
