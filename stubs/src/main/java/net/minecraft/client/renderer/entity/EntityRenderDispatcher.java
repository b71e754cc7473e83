// Stand-in for Minecraft's EntityRenderDispatcher (the game is not served by any registry): submits
// entity render states; the stand-in draws item clusters, one item per copy.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemClusterRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

public class EntityRenderDispatcher {
	public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
		if (!(state instanceof ItemClusterRenderState cluster) || cluster.isEmpty()) {
			return;
		}
		poseStack.pushPose();
		poseStack.translate(x, y, z);
		for (int i = 0; i < Math.max(1, cluster.count); i++) {
			cluster.item.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
		}
		poseStack.popPose();
	}
}
