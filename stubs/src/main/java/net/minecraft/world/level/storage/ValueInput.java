// Stand-in for Minecraft's ValueInput (the game is not served by any registry): named values read while
// loading.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
	int getIntOr(String key, int fallback);

	long getLongOr(String key, long fallback);

	double getDoubleOr(String key, double fallback);

	boolean getBooleanOr(String key, boolean fallback);

	String getStringOr(String key, String fallback);

	/** Empty when absent or when it does not decode. */
	<T> Optional<T> read(String key, Codec<T> codec);

	Optional<ValueInput> child(String key);
}
