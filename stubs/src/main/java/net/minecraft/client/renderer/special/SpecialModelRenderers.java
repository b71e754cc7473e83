// Stand-in for Minecraft's SpecialModelRenderers (the game is not served by any registry): the codecs of
// special item models, by id.
package net.minecraft.client.renderer.special;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class SpecialModelRenderers {
	public static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> ID_MAPPER = new HashMap<>();

	private SpecialModelRenderers() {
	}
}
