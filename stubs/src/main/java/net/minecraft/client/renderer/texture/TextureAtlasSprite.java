// Stand-in for Minecraft's TextureAtlasSprite (the game is not served by any registry): where a sprite
// lies in its atlas, as texture coordinates.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
	private final Identifier atlasLocation;
	private final SpriteContents contents;
	private final int x;
	private final int y;
	private final float u0;
	private final float u1;
	private final float v0;
	private final float v1;

	/** The sprite's pixels start padding pixels in from (x, y). */
	TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y, int padding) {
		this.atlasLocation = atlasLocation;
		this.contents = contents;
		this.x = x;
		this.y = y;
		this.u0 = (float) (x + padding) / atlasWidth;
		this.u1 = (float) (x + padding + contents.width()) / atlasWidth;
		this.v0 = (float) (y + padding) / atlasHeight;
		this.v1 = (float) (y + padding + contents.height()) / atlasHeight;
	}

	public Identifier atlasLocation() {
		return atlasLocation;
	}

	public SpriteContents contents() {
		return contents;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public float getU0() {
		return u0;
	}

	public float getU1() {
		return u1;
	}

	public float getV0() {
		return v0;
	}

	public float getV1() {
		return v1;
	}

	/** The u coordinate the given fraction (0 to 1) across the sprite. */
	public float getU(float fraction) {
		return u0 + (u1 - u0) * fraction;
	}

	public float getV(float fraction) {
		return v0 + (v1 - v0) * fraction;
	}

	public void close() {
		contents.close();
	}

	@Override
	public String toString() {
		return "TextureAtlasSprite{" + contents + " in " + atlasLocation + "}";
	}
}
