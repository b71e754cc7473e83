// Stand-in for Minecraft's BlockEntityRenderDispatcher (the game is not served by any registry): finds
// each block entity's renderer (made from its registered provider on first use), extracts render states
// and submits them.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Finds a block entity type's renderer, extracts a frame's render state with it and submits that
 * state. Unlike Minecraft, which builds every renderer on resource reload, this stub makes each
 * one from its registered provider on first use, and it returns a state without any view-distance
 * check.
 */
public class BlockEntityRenderDispatcher {
	private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
	private final ItemModelResolver itemModelResolver;
	private final EntityRenderDispatcher entityRenderer;
	private Vec3 cameraPos = Vec3.ZERO;

	public BlockEntityRenderDispatcher(ItemModelResolver itemModelResolver, EntityRenderDispatcher entityRenderer) {
		this.itemModelResolver = itemModelResolver;
		this.entityRenderer = entityRenderer;
	}

	/** The camera position extraction is done for. */
	public void prepare(Vec3 cameraPos) {
		this.cameraPos = cameraPos;
	}

	@SuppressWarnings("unchecked")
	public <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable BlockEntityRenderer<E, S> getRenderer(E blockEntity) {
		return (BlockEntityRenderer<E, S>) getRenderer(blockEntity.getType());
	}

	private @Nullable BlockEntityRenderer<?, ?> getRenderer(@Nullable BlockEntityType<?> type) {
		if (type == null) {
			return null;
		}
		BlockEntityRenderer<?, ?> renderer = renderers.get(type);
		if (renderer == null) {
			BlockEntityRendererProvider<?, ?> provider = BlockEntityRenderers.providers().get(type);
			if (provider == null) {
				return null;
			}
			renderer = provider.create(new BlockEntityRendererProvider.Context(this, itemModelResolver, entityRenderer));
			renderers.put(type, renderer);
		}
		return renderer;
	}

	/** The block entity's render state for this frame, or null when it has no renderer. */
	public <E extends BlockEntity, S extends BlockEntityRenderState> @Nullable S tryExtractRenderState(E blockEntity, float partialTicks, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer<E, S> renderer = getRenderer(blockEntity);
		if (renderer == null) {
			return null;
		}
		S state = renderer.createRenderState();
		renderer.extractRenderState(blockEntity, state, partialTicks, cameraPos, breakProgress);
		return state;
	}

	@SuppressWarnings("unchecked")
	public <S extends BlockEntityRenderState> void submit(S state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		var renderer = (BlockEntityRenderer<?, S>) getRenderer(state.blockEntityType);
		if (renderer != null) {
			renderer.submit(state, poseStack, submitNodeCollector, camera);
		}
	}
}
