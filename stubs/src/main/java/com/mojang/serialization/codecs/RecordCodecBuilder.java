// Stand-in for DataFixerUpper's RecordCodecBuilder (not served by any registry): builds the codec of a
// record from codecs of its fields and their getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
	private final Function<O, F> getter;
	private final MapCodec<F> codec;

	private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
		this.getter = getter;
		this.codec = codec;
	}

	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>(getter, codec);
	}

	public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		return mapCodec(builder).codec();
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		return builder.apply(new Instance<>()).codec;
	}

	/** One codec of all fields: every field is decoded, their errors joined, then the record built. */
	public static <O> RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> fields, Function<List<Object>, O> constructor) {
		MapCodec<O> codec = new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
				List<Object> values = new ArrayList<>();
				DataResult<List<Object>> result = DataResult.success(values);
				for (RecordCodecBuilder<O, ?> field : fields) {
					DataResult<?> decoded = field.codec.decode(ops, input);
					// Only a field's full result is kept, so a field that fails with a partial
					// value adds nothing; any field error then ends in an error with no partial
					// record, unlike the library, which builds a partial record from the fields'
					// partial values.
					decoded.result().ifPresent(values::add);
					result = result.apply2((list, value) -> list, decoded);
				}
				if (result.isSuccess()) {
					return DataResult.success(constructor.apply(values));
				}
				String message = result.errorMessage().orElse("");
				return DataResult.error(() -> message);
			}

			@Override
			public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
				for (RecordCodecBuilder<O, ?> field : fields) {
					prefix = field.encodeField(input, ops, prefix);
				}
				return prefix;
			}
		};
		return new RecordCodecBuilder<>(Function.identity(), codec);
	}

	private <T> RecordBuilder<T> encodeField(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
		return codec.encode(getter.apply(input), ops, prefix);
	}

	/**
	 * group takes at most six fields in this stub, while the library's Instance offers groups of
	 * up to sixteen.
	 */
	public static final class Instance<O> {
		private Instance() {
		}

		public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
			return new Products.P1<>(t1);
		}

		public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
			return new Products.P2<>(t1, t2);
		}

		public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
			return new Products.P3<>(t1, t2, t3);
		}

		public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
			return new Products.P4<>(t1, t2, t3, t4);
		}

		public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
			return new Products.P5<>(t1, t2, t3, t4, t5);
		}

		public <T1, T2, T3, T4, T5, T6> Products.P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
			return new Products.P6<>(t1, t2, t3, t4, t5, t6);
		}
	}
}
