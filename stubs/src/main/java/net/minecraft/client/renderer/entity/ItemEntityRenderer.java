// Stand-in for Minecraft's ItemEntityRenderer (the game is not served by any registry): submits a
// dropped item's copies, lifted by a bob that rises and falls with its age.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

public class ItemEntityRenderer {
	public void submit(ItemEntityRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		if (state.isEmpty()) {
			return;
		}
		poseStack.pushPose();
		float bob = Mth.sin(state.ageInTicks / 10.0F + state.bobOffset) * 0.1F + 0.1F;
		poseStack.translate(0.0F, bob, 0.0F);
		for (int i = 0; i < Math.max(1, state.count); i++) {
			state.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
		}
		poseStack.popPose();
	}
}
