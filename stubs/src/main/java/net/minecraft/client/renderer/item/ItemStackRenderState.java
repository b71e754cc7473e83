// Stand-in for Minecraft's ItemStackRenderState (the game is not served by any registry): an item as
// extracted for drawing: one layer per model part, each a plain model or a special renderer with its
// argument.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Holds an item's render layers, each a model id or a special renderer with its argument, and
 * submits them. Minecraft's layers carry baked quads, a render type and tints; here a model layer
 * submits the whole stack.
 */
public class ItemStackRenderState {
	ItemDisplayContext displayContext = ItemDisplayContext.NONE;
	ItemStack stack = ItemStack.EMPTY;
	private final List<LayerRenderState> layers = new ArrayList<>();

	public void clear() {
		displayContext = ItemDisplayContext.NONE;
		stack = ItemStack.EMPTY;
		layers.clear();
	}

	public boolean isEmpty() {
		return layers.isEmpty();
	}

	public ItemStack stack() {
		return stack;
	}

	public ItemDisplayContext displayContext() {
		return displayContext;
	}

	public List<LayerRenderState> layers() {
		return layers;
	}

	public LayerRenderState newLayer() {
		LayerRenderState layer = new LayerRenderState();
		layers.add(layer);
		return layer;
	}

	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
		for (LayerRenderState layer : layers) {
			layer.submit(poseStack, collector, lightCoords, overlayCoords, outlineColor);
		}
	}

	public final class LayerRenderState {
		private @Nullable Identifier model;
		private @Nullable SpecialModelRenderer<Object> specialRenderer;
		private @Nullable Object argument;

		public void setupModel(Identifier model) {
			this.model = model;
		}

		@SuppressWarnings("unchecked")
		public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, @Nullable T argument) {
			this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
			this.argument = argument;
		}

		public @Nullable Identifier model() {
			return model;
		}

		public @Nullable SpecialModelRenderer<Object> specialRenderer() {
			return specialRenderer;
		}

		public @Nullable Object argument() {
			return argument;
		}

		void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
			if (specialRenderer != null) {
				specialRenderer.submit(argument, poseStack, collector, lightCoords, overlayCoords, false, outlineColor);
			} else if (model != null) {
				collector.submitItem(poseStack, stack, displayContext, lightCoords, overlayCoords, outlineColor);
			}
		}
	}
}
