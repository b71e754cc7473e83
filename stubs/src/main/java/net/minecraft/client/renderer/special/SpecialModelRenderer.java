// Stand-in for Minecraft's SpecialModelRenderer (the game is not served by any registry): an item model
// drawn by code, from an argument taken from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public interface SpecialModelRenderer<T> {
	void submit(@Nullable T argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor);

	/** The points the drawn model spans, for framing it. */
	void getExtents(Consumer<Vector3fc> output);

	@Nullable T extractArgument(ItemStack stack);

	interface Unbaked<T> {
		@Nullable SpecialModelRenderer<T> bake(BakingContext context);

		MapCodec<? extends Unbaked<T>> type();
	}

	/** What a special renderer may look up while it is baked; nothing in the stand-in. */
	record BakingContext() {
	}
}
