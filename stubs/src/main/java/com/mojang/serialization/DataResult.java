// Stand-in for DataFixerUpper's DataResult (not served by any registry): a value, or an error message
// with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public final class DataResult<R> {
	private final Optional<R> value;
	private final Supplier<String> error;
	private final Lifecycle lifecycle;

	private DataResult(Optional<R> value, Supplier<String> error, Lifecycle lifecycle) {
		this.value = value;
		this.error = error;
		this.lifecycle = lifecycle;
	}

	/**
	 * A plain success is stable in this stub, unlike the library, whose one-argument success is
	 * experimental, so lifecycles combined through apply2 or flatMap stay stable here where the
	 * library's would not.
	 */
	public static <R> DataResult<R> success(R value) {
		return success(value, Lifecycle.stable());
	}

	public static <R> DataResult<R> success(R value, Lifecycle lifecycle) {
		return new DataResult<>(Optional.of(value), null, lifecycle);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(Optional.empty(), message, Lifecycle.experimental());
	}

	public static <R> DataResult<R> error(Supplier<String> message, R partial) {
		return new DataResult<>(Optional.of(partial), message, Lifecycle.experimental());
	}

	public boolean isSuccess() {
		return error == null;
	}

	public boolean isError() {
		return error != null;
	}

	/** The error message, if this is an error. */
	public Optional<String> errorMessage() {
		return error == null ? Optional.empty() : Optional.of(error.get());
	}

	public Lifecycle lifecycle() {
		return lifecycle;
	}

	/** The value; empty for an error, even one with a partial value. */
	public Optional<R> result() {
		return error == null ? value : Optional.empty();
	}

	/** The value, or an error's partial value. */
	public Optional<R> resultOrPartial() {
		return value;
	}

	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (error != null) {
			onError.accept(error.get());
		}
		return value;
	}

	public R getOrThrow() {
		if (error != null) {
			throw new IllegalStateException(error.get());
		}
		return value.orElseThrow();
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		return new DataResult<>(value.map(function), error, lifecycle);
	}

	/** Applies the function to the value or partial value; errors on both sides are joined. */
	public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
		if (value.isEmpty()) {
			return new DataResult<>(Optional.empty(), error, lifecycle);
		}
		DataResult<T> next = function.apply(value.get());
		return new DataResult<>(next.value, join(error, next.error), lifecycle.add(next.lifecycle));
	}

	public DataResult<R> mapError(UnaryOperator<String> function) {
		if (error == null) {
			return this;
		}
		Supplier<String> original = error;
		return new DataResult<>(value, () -> function.apply(original.get()), lifecycle);
	}

	/** Sets the partial value of an error; a success is left as it is. */
	public DataResult<R> setPartial(R partial) {
		return error == null ? this : new DataResult<>(Optional.of(partial), error, lifecycle);
	}

	public DataResult<R> setLifecycle(Lifecycle lifecycle) {
		return new DataResult<>(value, error, lifecycle);
	}

	public <R2, T> DataResult<T> apply2(BiFunction<R, R2, T> function, DataResult<R2> other) {
		Optional<T> combined = value.isPresent() && other.value.isPresent() ? Optional.of(function.apply(value.get(), other.value.get())) : Optional.empty();
		return new DataResult<>(combined, join(error, other.error), lifecycle.add(other.lifecycle));
	}

	public <R2, T> DataResult<T> apply2stable(BiFunction<R, R2, T> function, DataResult<R2> other) {
		return apply2(function, other).setLifecycle(Lifecycle.stable());
	}

	private static Supplier<String> join(Supplier<String> first, Supplier<String> second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		return () -> first.get() + "; " + second.get();
	}

	@Override
	public String toString() {
		return error == null ? "DataResult.success[" + value.orElse(null) + "]" : "DataResult.error[" + error.get() + (value.isPresent() ? ", partial " + value.get() : "") + "]";
	}
}
