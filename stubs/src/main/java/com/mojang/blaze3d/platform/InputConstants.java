// Stand-in for Blaze3D's InputConstants (the game is not served by any registry): keys and mouse buttons,
// and whether a key is held in the window.
package com.mojang.blaze3d.platform;

public final class InputConstants {
	private InputConstants() {
	}

	public static boolean isKeyDown(Window window, int key) {
		return window.isKeyDown(key);
	}

	public enum Type {
		KEYSYM,
		SCANCODE,
		MOUSE;

		public Key getOrCreate(int value) {
			return new Key(this, value);
		}
	}

	public record Key(Type type, int value) {
		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}
	}
}
