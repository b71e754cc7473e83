// Stand-in for Minecraft's BlockModelRenderState (the game is not served by any registry): how one
// block state is drawn outside a level: its baked model or a special renderer with its transform.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.special.SpecialModelRenderer;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

public class BlockModelRenderState {
	private @Nullable BlockStateModel model;
	private @Nullable SpecialModelRenderer<?> specialRenderer;
	private final Matrix4f specialTransform = new Matrix4f();

	public void clear() {
		model = null;
		specialRenderer = null;
		specialTransform.identity();
	}

	public void setupModel(BlockStateModel model) {
		this.model = model;
	}

	public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, Matrix4fc transform) {
		this.specialRenderer = renderer;
		this.specialTransform.set(transform);
	}

	public @Nullable BlockStateModel model() {
		return model;
	}

	public boolean isEmpty() {
		return model == null && specialRenderer == null;
	}

	/** Submits the special renderer, if there is one, under its transform; block models are meshed elsewhere. */
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
		if (specialRenderer != null) {
			poseStack.pushPose();
			poseStack.mulPose(specialTransform);
			specialRenderer.submit(null, poseStack, collector, lightCoords, overlayCoords, false, outlineColor);
			poseStack.popPose();
		}
	}
}
