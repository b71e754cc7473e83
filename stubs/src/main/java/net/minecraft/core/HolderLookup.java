// Stand-in for Minecraft's HolderLookup (the game is not served by any registry): access to the
// registries while reading and writing data.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

public interface HolderLookup {
	interface Provider {
		default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
			return new RegistryOps<>(ops, this);
		}
	}
}
