// Stand-in for Minecraft's TextureAtlas (the game is not served by any registry): sprites packed into
// one texture. A sprite is stitched the first time it is asked for, from its image on the class path;
// without an image it is the missing sprite.
package net.minecraft.client.renderer.texture;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.client.resources.metadata.gui.GuiMetadataSection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.metadata.MetadataSectionType;

public class TextureAtlas extends AbstractTexture {
	public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
	public static final Identifier LOCATION_GUI = Identifier.withDefaultNamespace("textures/atlas/gui.png");
	public static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");
	private static final int SIZE = 4096;

	private final Identifier location;
	private final String spritePrefix;
	private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
	private final TextureAtlasSprite missing;
	private int cursorX;
	private int cursorY;
	private int rowHeight;

	/** Sprite ids map to images at assets/namespace/textures/prefix+path.png. */
	public TextureAtlas(Identifier location, String spritePrefix, int mipLevels) {
		this.location = location;
		this.spritePrefix = spritePrefix;
		var device = RenderSystem.getDevice();
		this.texture = device.createTexture(location::toString, SIZE, SIZE, mipLevels);
		this.textureView = device.createTextureView(texture);
		this.missing = stitch(MISSING, new NativeImage(16, 16, true), Map.of());
	}

	public Identifier location() {
		return location;
	}

	public TextureAtlasSprite getSprite(Identifier name) {
		TextureAtlasSprite sprite = sprites.get(name);
		if (sprite == null) {
			sprite = load(name);
			sprites.put(name, sprite);
		}
		return sprite;
	}

	private TextureAtlasSprite load(Identifier name) {
		String path = "assets/" + name.getNamespace() + "/textures/" + spritePrefix + name.getPath() + ".png";
		ClassLoader loader = TextureAtlas.class.getClassLoader();
		try (InputStream input = loader.getResourceAsStream(path)) {
			if (input == null) {
				return missing;
			}
			NativeImage image = NativeImage.read(input);
			return stitch(name, image, readMetadata(loader, path + ".mcmeta"));
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read sprite " + name, e);
		}
	}

	/** The "gui" section of the sprite's .mcmeta file, when there is one. */
	private static Map<MetadataSectionType<?>, Object> readMetadata(ClassLoader loader, String path) throws IOException {
		try (InputStream input = loader.getResourceAsStream(path)) {
			if (input == null) {
				return Map.of();
			}
			JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
			MetadataSectionType<GuiMetadataSection> type = GuiMetadataSection.TYPE;
			return json.has(type.name()) ? Map.of(type, type.parser().apply(json.getAsJsonObject(type.name()))) : Map.of();
		}
	}

	/** Places the sprite on the current shelf, starting a new shelf when the row is full. */
	private TextureAtlasSprite stitch(Identifier name, NativeImage image, Map<MetadataSectionType<?>, Object> metadata) {
		int width = image.getWidth();
		int height = image.getHeight();
		if (cursorX + width > SIZE) {
			cursorX = 0;
			cursorY += rowHeight;
			rowHeight = 0;
		}
		if (cursorY + height > SIZE) {
			throw new IllegalStateException("Atlas " + location + " is full");
		}
		var sprite = new TextureAtlasSprite(location, new SpriteContents(name, new FrameSize(width, height), image, metadata), SIZE, SIZE, cursorX, cursorY, 0);
		getTexture().recordWrite(0, cursorX, cursorY, width, height);
		cursorX += width;
		rowHeight = Math.max(rowHeight, height);
		return sprite;
	}
}
