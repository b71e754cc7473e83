// Stand-in for Minecraft's TextureManager (the game is not served by any registry): textures by id,
// loaded on first use; the block and GUI atlases are made here.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

	public AbstractTexture getTexture(Identifier location) {
		AbstractTexture texture = textures.get(location);
		if (texture == null) {
			if (location.equals(TextureAtlas.LOCATION_BLOCKS)) {
				texture = new TextureAtlas(location, "", 5);
			} else if (location.equals(TextureAtlas.LOCATION_GUI)) {
				texture = new TextureAtlas(location, "gui/sprites/", 1);
			} else {
				texture = new SimpleTexture(location);
			}
			textures.put(location, texture);
		}
		return texture;
	}

	public void register(Identifier location, AbstractTexture texture) {
		AbstractTexture old = textures.put(location, texture);
		if (old != null && old != texture) {
			old.close();
		}
	}
}
