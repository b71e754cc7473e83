// Stand-in for Minecraft's DataComponentType (the game is not served by any registry): one kind of
// value an item stack can carry; persistent ones are saved through their codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;

import org.jspecify.annotations.Nullable;

public final class DataComponentType<T> {
	private final @Nullable Codec<T> codec;

	private DataComponentType(@Nullable Codec<T> codec) {
		this.codec = codec;
	}

	public static <T> Builder<T> builder() {
		return new Builder<>();
	}

	/** Null for a component that is not saved. */
	public @Nullable Codec<T> codec() {
		return codec;
	}

	public boolean isTransient() {
		return codec == null;
	}

	@Override
	public String toString() {
		return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
	}

	public static final class Builder<T> {
		private @Nullable Codec<T> codec;

		public Builder<T> persistent(Codec<T> codec) {
			this.codec = codec;
			return this;
		}

		/** Encoded values are not cached here; every save encodes again. */
		public Builder<T> cacheEncoding() {
			return this;
		}

		public DataComponentType<T> build() {
			return new DataComponentType<>(codec);
		}
	}
}
