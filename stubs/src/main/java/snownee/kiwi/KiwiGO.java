// Stand-in for Kiwi's KiwiGO, written from the mod's call sites: a game object made on first use and
// registered by Kiwi under the module's id.
package snownee.kiwi;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public class KiwiGO<T> implements Supplier<T> {
	private final Supplier<? extends T> factory;
	private final @Nullable ResourceKey<? extends Registry<?>> registryKey;
	private @Nullable T value;
	private @Nullable Registry<? super T> registry;

	public KiwiGO(Supplier<? extends T> factory, @Nullable ResourceKey<? extends Registry<?>> registryKey) {
		this.factory = factory;
		this.registryKey = registryKey;
	}

	public @Nullable ResourceKey<? extends Registry<?>> registryKey() {
		return registryKey;
	}

	@Override
	public T get() {
		return getOrCreate();
	}

	public T getOrCreate() {
		if (value == null) {
			value = factory.get();
		}
		return value;
	}

	void setRegistry(Registry<? super T> registry) {
		this.registry = registry;
	}

	@SuppressWarnings("unchecked")
	public Holder<T> holderOrThrow() {
		if (registry == null) {
			throw new IllegalStateException("Not registered: " + value);
		}
		return (Holder<T>) ((Registry<Object>) registry).wrapAsHolder(getOrCreate());
	}

	public boolean is(@Nullable Object other) {
		return other != null && other == getOrCreate();
	}
}
