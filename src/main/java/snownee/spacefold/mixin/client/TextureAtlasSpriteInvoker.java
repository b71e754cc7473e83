/*
 * Mixin invoker that exposes the TextureAtlasSprite constructor as a static factory, so sprites
 * can be built from contents, atlas size, position and padding outside the class.
 */
package snownee.spacefold.mixin.client;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(TextureAtlasSprite.class)
public interface TextureAtlasSpriteInvoker {
	@Invoker("<init>")
	static TextureAtlasSprite spacefold$create(Identifier atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y, int padding) {
		// Mixin replaces this body with the constructor call at load time, so this throw runs only
		// if the invoker was never applied.
		throw new AssertionError();
	}
}
