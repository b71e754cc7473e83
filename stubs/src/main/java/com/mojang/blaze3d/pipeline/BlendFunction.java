// Stand-in for Blaze3D's BlendFunction (the game is not served by any registry): how drawn colour mixes
// with what is already there.
package com.mojang.blaze3d.pipeline;

public record BlendFunction(String name) {
	public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");
	public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA = new BlendFunction("translucent_premultiplied_alpha");
}
