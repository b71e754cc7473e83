// Stand-in for Minecraft's KeyMapping (the game is not served by any registry): a named action bound to
// a key; it is down while the window reports its key (or mouse button) held.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
	private final String name;
	private final InputConstants.Key defaultKey;
	private final Category category;
	private InputConstants.Key key;

	public KeyMapping(String name, int keysym, Category category) {
		this(name, InputConstants.Type.KEYSYM, keysym, category);
	}

	public KeyMapping(String name, InputConstants.Type type, int value, Category category) {
		this.name = name;
		this.defaultKey = type.getOrCreate(value);
		this.key = defaultKey;
		this.category = category;
	}

	public String getName() {
		return name;
	}

	public Category getCategory() {
		return category;
	}

	public InputConstants.Key getDefaultKey() {
		return defaultKey;
	}

	/** The key the mapping is bound to now. */
	public InputConstants.Key getBoundKey() {
		return key;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	public boolean isDown() {
		var window = Minecraft.getInstance().getWindow();
		return key.getType() == InputConstants.Type.MOUSE ? window.isMouseButtonDown(key.getValue()) : window.isKeyDown(key.getValue());
	}

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}
