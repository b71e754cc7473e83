// Stand-in for Minecraft's SimpleTexture (the game is not served by any registry): a texture loaded from
// one image file; sized as the file, or 16x16 when there is none.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import net.minecraft.resources.Identifier;

public class SimpleTexture extends AbstractTexture {
	private final Identifier location;

	public SimpleTexture(Identifier location) {
		this.location = location;
		int width = 16;
		int height = 16;
		try (InputStream input = SimpleTexture.class.getClassLoader().getResourceAsStream("assets/" + location.getNamespace() + "/" + location.getPath())) {
			if (input != null) {
				try (NativeImage image = NativeImage.read(input)) {
					width = image.getWidth();
					height = image.getHeight();
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read texture " + location, e);
		}
		var device = RenderSystem.getDevice();
		this.texture = device.createTexture(location::toString, width, height, 1);
		this.textureView = device.createTextureView(texture);
	}

	public Identifier location() {
		return location;
	}
}
