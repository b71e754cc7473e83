// Stand-in for Minecraft's FluidStateModelSet (the game is not served by any registry): each fluid's
// model, with the textures block/NAME_still and block/NAME_flow of the fluid's namespace.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class FluidStateModelSet {
	private final Map<Fluid, FluidModel> models = new HashMap<>();

	public FluidModel get(FluidState state) {
		return models.computeIfAbsent(state.getType(), fluid -> {
			Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
			if (id == null) {
				throw new IllegalArgumentException("Unregistered fluid " + fluid);
			}
			return new FluidModel(new Material(id.withPath("block/" + id.getPath() + "_still")), new Material(id.withPath("block/" + id.getPath() + "_flow")));
		});
	}
}
