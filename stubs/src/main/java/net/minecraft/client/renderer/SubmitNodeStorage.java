// Stand-in for Minecraft's SubmitNodeStorage (the game is not served by any registry): keeps what was
// submitted in a frame, readable until it is drawn and cleared.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
	private final List<CustomGeometrySubmit> customGeometry = new ArrayList<>();
	private final List<ItemSubmit> items = new ArrayList<>();

	@Override
	public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
		customGeometry.add(new CustomGeometrySubmit(renderType, poseStack.last().copy(), renderer));
	}

	@Override
	public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int lightCoords, int overlayCoords, int outlineColor) {
		items.add(new ItemSubmit(stack, displayContext, new Matrix4f(poseStack.last().pose()), lightCoords, overlayCoords, outlineColor));
	}

	public List<CustomGeometrySubmit> customGeometry() {
		return customGeometry;
	}

	public List<ItemSubmit> items() {
		return items;
	}

	public void clear() {
		customGeometry.clear();
		items.clear();
	}

	public record CustomGeometrySubmit(RenderType renderType, PoseStack.Pose pose, CustomGeometryRenderer renderer) {
		/** Runs the renderer into a fresh buffer and returns the vertices it wrote. */
		public List<BufferBuilder.Vertex> vertices() {
			BufferBuilder builder = new BufferBuilder(new ByteBufferBuilder(256), renderType.mode(), renderType.format());
			renderer.render(pose, builder);
			return builder.vertices();
		}
	}

	public record ItemSubmit(ItemStack stack, ItemDisplayContext displayContext, Matrix4f pose, int lightCoords, int overlayCoords, int outlineColor) {
	}
}
