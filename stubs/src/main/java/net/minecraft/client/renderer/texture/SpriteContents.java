// Stand-in for Minecraft's SpriteContents (the game is not served by any registry): a sprite's name,
// image and metadata sections.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.metadata.MetadataSectionType;

public class SpriteContents implements AutoCloseable {
	private final Identifier name;
	private final FrameSize frameSize;
	private final NativeImage image;
	private final Map<MetadataSectionType<?>, Object> metadata;

	public SpriteContents(Identifier name, FrameSize frameSize, NativeImage image) {
		this(name, frameSize, image, Map.of());
	}

	public SpriteContents(Identifier name, FrameSize frameSize, NativeImage image, Map<MetadataSectionType<?>, Object> metadata) {
		this.name = name;
		this.frameSize = frameSize;
		this.image = image;
		this.metadata = metadata;
	}

	public Identifier name() {
		return name;
	}

	public int width() {
		return frameSize.width();
	}

	public int height() {
		return frameSize.height();
	}

	public NativeImage getOriginalImage() {
		return image;
	}

	@SuppressWarnings("unchecked")
	public <T> Optional<T> getAdditionalMetadata(MetadataSectionType<T> type) {
		return Optional.ofNullable((T) metadata.get(type));
	}

	@Override
	public void close() {
		image.close();
	}

	@Override
	public String toString() {
		return name + " " + width() + "x" + height();
	}
}
