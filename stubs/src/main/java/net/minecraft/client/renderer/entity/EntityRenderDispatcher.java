// Stand-in for Minecraft's EntityRenderDispatcher (the game is not served by any registry): submits
// entity render states to their renderer; the stand-in has the dropped item's.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class EntityRenderDispatcher {
	private final ItemEntityRenderer itemRenderer = new ItemEntityRenderer();

	public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
		if (!(state instanceof ItemEntityRenderState item)) {
			return;
		}
		poseStack.pushPose();
		poseStack.translate(x, y, z);
		itemRenderer.submit(item, poseStack, submitNodeCollector, camera);
		poseStack.popPose();
	}
}
