// Stand-in for Minecraft's RegistryOps: a format's DynamicOps that also carries the registries.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;

/**
 * Only the methods shown pass to the delegate, and the constructor is public; Minecraft's
 * RegistryOps extends DelegatingOps, is made through RegistryOps.create, and can look up registry
 * entries by key, which this stub cannot.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
	private final DynamicOps<T> delegate;
	private final HolderLookup.Provider registries;

	public RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
		this.delegate = delegate;
		this.registries = registries;
	}

	public HolderLookup.Provider registries() {
		return registries;
	}

	@Override
	public T empty() {
		return delegate.empty();
	}

	@Override
	public T createInt(int value) {
		return delegate.createInt(value);
	}

	@Override
	public T createLong(long value) {
		return delegate.createLong(value);
	}

	@Override
	public T createFloat(float value) {
		return delegate.createFloat(value);
	}

	@Override
	public T createDouble(double value) {
		return delegate.createDouble(value);
	}

	@Override
	public T createBoolean(boolean value) {
		return delegate.createBoolean(value);
	}

	@Override
	public T createString(String value) {
		return delegate.createString(value);
	}

	@Override
	public DataResult<Number> getNumberValue(T input) {
		return delegate.getNumberValue(input);
	}

	@Override
	public DataResult<String> getStringValue(T input) {
		return delegate.getStringValue(input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(T input) {
		return delegate.getBooleanValue(input);
	}

	@Override
	public T createList(Stream<T> values) {
		return delegate.createList(values);
	}

	@Override
	public DataResult<Stream<T>> getStream(T input) {
		return delegate.getStream(input);
	}

	@Override
	public T createIntList(IntStream values) {
		return delegate.createIntList(values);
	}

	@Override
	public DataResult<IntStream> getIntStream(T input) {
		return delegate.getIntStream(input);
	}

	@Override
	public T createMap(Stream<Pair<T, T>> entries) {
		return delegate.createMap(entries);
	}

	@Override
	public DataResult<MapLike<T>> getMap(T input) {
		return delegate.getMap(input);
	}

	@Override
	public DataResult<T> mergeToMap(T prefix, List<Pair<T, T>> entries) {
		return delegate.mergeToMap(prefix, entries);
	}

	@Override
	public DataResult<T> mergeToPrimitive(T prefix, T value) {
		return delegate.mergeToPrimitive(prefix, value);
	}
}
