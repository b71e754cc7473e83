// Stand-in for Minecraft's RegistryAccess: the game's registries; here the built-in ones.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess BUILT_IN = new RegistryAccess() {
	};

	default <T> @Nullable Registry<T> lookup(ResourceKey<? extends Registry<T>> key) {
		return BuiltInRegistries.get(key);
	}
}
