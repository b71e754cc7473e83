// Stand-in for Minecraft's ExtraCodecs (the game is not served by any registry): shared codecs.
package net.minecraft.util;

import com.mojang.serialization.Codec;

public final class ExtraCodecs {
	/** An RGB colour as one int. */
	public static final Codec<Integer> RGB_COLOR_CODEC = Codec.INT;

	private ExtraCodecs() {
	}
}
