// Stand-in for Minecraft's Material (the game is not served by any registry): a texture of the block
// atlas, by id.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier texture) {
	public TextureAtlasSprite sprite() {
		TextureAtlas atlas = (TextureAtlas) Minecraft.getInstance().getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
		return atlas.getSprite(texture);
	}

	/** A material resolved to its sprite. */
	public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
	}
}
