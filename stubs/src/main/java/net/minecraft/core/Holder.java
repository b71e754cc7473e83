// Stand-in for Minecraft's Holder (the game is not served by any registry): a reference to a value,
// usually a registry entry.
package net.minecraft.core;

public interface Holder<T> {
	T value();

	static <T> Holder<T> direct(T value) {
		return new Direct<>(value);
	}

	record Direct<T>(T value) implements Holder<T> {
	}
}
