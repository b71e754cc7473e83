// Stand-in for Minecraft's GuiSpriteManager (the game is not served by any registry): the GUI sprites,
// looked up in the GUI atlas.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

public class GuiSpriteManager {
	private final TextureManager textureManager;

	public GuiSpriteManager(TextureManager textureManager) {
		this.textureManager = textureManager;
	}

	public TextureAtlasSprite getSprite(Identifier sprite) {
		return ((TextureAtlas) textureManager.getTexture(TextureAtlas.LOCATION_GUI)).getSprite(sprite);
	}
}
