/*
 * Draws a cube of captured block states into an offscreen picture-in-picture texture, then blits
 * that texture into the GUI. A ContentKey built from the render state is compared with the key
 * stored by renderToTexture, so the texture is redrawn only when the snapshot, version, size, yaw,
 * pitch or scale changes. renderToTexture walks the flat block list, sends baked model quads
 * straight into the buffer source, and queues block entities and special models on the feature
 * dispatcher. Block entities are decoded into a static cache, keyed by snapshot, version and
 * level, that all instances share; clearCache empties it.
 */
package snownee.spacefold.client.room;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.renderer.v1.render.AltModelBlockRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.BlockModelLighter;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

import snownee.spacefold.mixin.client.PictureInPictureRendererAccessor;

/**
 * Renders a captured voxel room into a picture-in-picture texture.
 *
 * <p>The entire room is rasterized into a single nearest-filtered texture,
 * allowing Minecraft to render the preview like any other PIP element.
 */
@SuppressWarnings({"UnstableApiUsage", "deprecation"})
public class VoxelRoomRenderer extends PictureInPictureRenderer<VoxelRoomRenderState> {
	/// Display context cached for the model renderer.
	private static final BlockDisplayContext DISPLAY_CONTEXT = BlockDisplayContext.create();

	/// Flat cardinal lighting for the model render pass.
	private static final CardinalLighting FLAT_LIGHT = new CardinalLighting(1, 1, 1, 1, 1, 1);

	/// Full-bright packed light for model rendering.
	private static final int LIGHT = LightCoordsUtil.FULL_BRIGHT;

	/// Block-entity cache.
	private static final Int2ObjectMap<BlockEntity> BE_CACHE = new Int2ObjectOpenHashMap<>();

	/// Snapshot id of the block-entity cache.
	private static int beCacheSnapshotId = Integer.MIN_VALUE;

	/// Content version of the block-entity cache.
	private static int beCacheContentVersion = Integer.MIN_VALUE;

	/// Level of the block-entity cache.
	private static @Nullable Level beCacheLevel;

	/// Model-block-based quad renderer for the voxel room.
	private @Nullable AltModelBlockRenderer blockRenderer;

	/// Content key that the current texture was rendered from.
	private @Nullable ContentKey cachedContentKey;

	// Putting the sentinels back makes the next blockEntities call miss the cache and decode
	// everything again.
	public static void clearCache() {
		BE_CACHE.clear();
		beCacheSnapshotId = Integer.MIN_VALUE;
		beCacheContentVersion = Integer.MIN_VALUE;
		beCacheLevel = null;
	}

	public VoxelRoomRenderer(MultiBufferSource.BufferSource bufferSource) {
		super(bufferSource);
	}

	@Override
	public Class<VoxelRoomRenderState> getRenderStateClass() {
		return VoxelRoomRenderState.class;
	}

	@Override
	protected boolean textureIsReadyToBlit(VoxelRoomRenderState renderState) {
		// cachedContentKey starts null, so the first frame always renders before any blit.
		return contentKey(renderState).equals(cachedContentKey);
	}

	/**
	 * Blits the raw room texture directly with nearest sampling, applying transparency.
	 */
	@Override
	protected void blitTexture(VoxelRoomRenderState renderState, GuiRenderState guiRenderState) {
		// Alpha 0.5 gives round(127.5) = 128, so the tint is 0x80808080; the premultiplied
		// pipeline then scales the colour channels as well as alpha.
		final int modulate =
		  Mth.clamp(Math.round(renderState.alpha() * 255), 0, 255);
		final int tint = (modulate << 24) | (modulate << 16) | (modulate << 8) | modulate;
		// requireNonNull throws here if the base renderer has not yet allocated its texture.
		var textureView = Objects.requireNonNull(((PictureInPictureRendererAccessor) this).spacefold$textureView());
		// The UVs run u 0 to 1 and v 1 to 0, so the texture is flipped vertically when it is
		// drawn.
		guiRenderState.addBlitToCurrentLayer(new BlitRenderState(
		  RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA,
		  TextureSetup.singleTexture(
			textureView,
			RenderSystem.getSamplerCache().getRepeat(FilterMode.NEAREST)),
		  renderState.pose(),
		  renderState.x0(),
		  renderState.y0(),
		  renderState.x1(),
		  renderState.y1(),
		  0,
		  1,
		  1,
		  0,
		  tint,
		  renderState.scissorArea()));
	}

	@Override
	protected void renderToTexture(VoxelRoomRenderState renderState, PoseStack poseStack) {
		// The key is stored before drawing, so the next textureIsReadyToBlit call for the same
		// state returns true.
		cachedContentKey = contentKey(renderState);

		var mc = Minecraft.getInstance();
		// Created lazily on first use and reused for every later render of this instance.
		if (blockRenderer == null) {
			blockRenderer = Renderer.get().altModelBlockRenderer(true, true, mc.getBlockColors());
		}

		// Light the room with the entity-in-UI lighting basis.
		mc.gameRenderer.getLighting().setupFor(Lighting.Entry.ENTITY_IN_UI);

		// Center the room in the texture and rotate it into the requested pose.
		poseStack.mulPose(Axis.ZP.rotationDegrees(180));
		// Rotations apply to vertices in reverse order: yaw first, then pitch, then the 180° roll
		// that turns the room upright for the GUI's downward y axis.
		poseStack.mulPose(Axis.XP.rotationDegrees(-renderState.pitch()));
		poseStack.mulPose(Axis.YP.rotationDegrees(renderState.yaw()));

		// Move the room so its voxel-local origin sits at the center of the texture.
		float half = renderState.size() / 2F;
		// For size 8 this shifts by -4 on every axis, so the rotations above pivot about the
		// cube's centre.
		poseStack.translate(-half, -half, -half);

		var level = mc.level;
		var beDispatcher = mc.getBlockEntityRenderDispatcher();
		// With no level there is nothing to load block entities into, so none are drawn.
		var blockEntityMap = level == null
				 ? Int2ObjectMaps.<@Nullable BlockEntity>emptyMap()
				 : blockEntities(renderState, level, beDispatcher);

		// The block-entity submit path needs a camera; this one sits at the origin.
		var dummyCamera = new CameraRenderState();
		dummyCamera.pos = Vec3.ZERO;
		dummyCamera.initialized = true;

		// Model tessellation queries this getter for neighbours, tints and light, so it sees only
		// the room.
		var blockGetter = new RoomBlockGetter(renderState.blocks(), renderState.size());
		var modelSet = mc.getModelManager().getBlockStateModelSet();

		var featureDispatcher = mc.gameRenderer.getFeatureRenderDispatcher();
		var submitNodeStorage = featureDispatcher.getSubmitNodeStorage();
		var capturingState = new CapturingRenderState();
		QuadEmitter quadEmitter =
		  Renderer.get().quadEmitter((quad) -> {
			  // Each quad is routed by chunk layer: translucent quads go to the translucent sheet,
			  // and all others go to the cutout sheet.
			  VertexConsumer vertexConsumer = bufferSource.getBuffer(renderType(quad.chunkLayer()));
			  quad.buffer(OverlayTexture.NO_OVERLAY, poseStack.last(), vertexConsumer);
		  });
		final var mutablePos = new BlockPos.MutableBlockPos();
		final int size = renderState.size();
		boolean hasSubmittedFeatures = false;

		// Lighter caching is switched on for the whole pass, and the finally block clears it even
		// if tessellation throws.
		BlockModelLighter.enableCaching();
		try {
			for (int y = 0; y < size; y++) {
				for (int z = 0; z < size; z++) {
					for (int x = 0; x < size; x++) {
						// Index layout is x + y·size + z·size²; with size 4, (1,2,3) maps to 1 + 8
						// + 48 = 57.
						final int idx = x + y * size + z * size * size;
						final BlockState blockState = renderState.blocks().get(idx);
						if (blockState.isAir()) {
							continue;
						}

						mutablePos.set(x, y, z);
						boolean usesDrawnModel = blockState.getRenderShape() == RenderShape.MODEL;

						// RenderShape.MODEL baked quads are emitted directly.
						if (usesDrawnModel) {
							// Offsets are the room-local position, and the seed is derived from
							// that same position for random model variants.
							blockRenderer.tesselateBlock(
							  quadEmitter,
							  x,
							  y,
							  z,
							  blockGetter,
							  mutablePos,
							  blockState,
							  modelSet.get(blockState),
							  blockState.getSeed(mutablePos));
						}

						// Block entities are still rendered by their own renderer so
						// non-baked effects stay intact.
						var be = blockEntityMap.get(idx);
						// A block with both a model shape and a block entity gets its quads and
						// its block-entity render, and the continue skips the special-model
						// lookup.
						if (be != null) {
							hasSubmittedFeatures |= submitBlockEntity(beDispatcher, be, poseStack, submitNodeStorage, dummyCamera, x, y, z);
							continue;
						}
						if (usesDrawnModel) {
							continue;
						}

						// Non-model blocks without a block entity may still have a special model renderer.
						mc.blockModelResolver.update(capturingState, blockState, DISPLAY_CONTEXT);
						if (capturingState.special) {
							poseStack.pushPose();
							poseStack.translate(x, y, z);
							capturingState.submit(poseStack, submitNodeStorage, LIGHT, OverlayTexture.NO_OVERLAY, 0);
							poseStack.popPose();
							hasSubmittedFeatures = true;
						}
					}
				}
			}
		} finally {
			BlockModelLighter.clearCache();
		}
		// The feature queue is drawn only when something was submitted during this pass.
		if (hasSubmittedFeatures) {
			featureDispatcher.renderAllFeatures();
		}
	}

	/// Decodes and caches block entities for the given render state.
	private static Int2ObjectMap<@Nullable BlockEntity> blockEntities(
	  VoxelRoomRenderState rs,
	  Level level,
	  BlockEntityRenderDispatcher beDispatcher) {
		// A hit requires the same snapshot, version and level instance.
		if (rs.snapshotId() == beCacheSnapshotId && rs.version() == beCacheContentVersion && level == beCacheLevel) {
			return BE_CACHE;
		}

		BE_CACHE.clear();
		final int size = rs.size();

		for (var entry : rs.blockEntities().int2ObjectEntrySet()) {
			final int idx = entry.getIntKey();
			// This inverts the index layout; 57 with size 4 gives x = 1, y = 14 % 4 = 2, z = 57 /
			// 16 = 3.
			final int x = idx % size;
			final int y = (idx / size) % size;
			final int z = idx / (size * size);

			BlockEntity be = BlockEntity.loadStatic(
			  new BlockPos(x, y, z),
			  rs.blocks().get(idx),
			  entry.getValue(),
			  level.registryAccess());
			// Entries that fail to load are skipped.
			if (be == null) {
				continue;
			}

			be.setLevel(level);
			// Block entities without a renderer are left out, so the cache holds only drawable
			// ones.
			if (beDispatcher.getRenderer(be) == null) {
				continue;
			}
			BE_CACHE.put(idx, be);
		}

		beCacheSnapshotId = rs.snapshotId();
		beCacheContentVersion = rs.version();
		beCacheLevel = level;
		return BE_CACHE;
	}

	/// Extracts and submits one block entity into the current room texture.
	private static boolean submitBlockEntity(
	  BlockEntityRenderDispatcher beDispatcher,
	  BlockEntity be,
	  PoseStack poseStack,
	  SubmitNodeCollector submitNodeCollector,
	  CameraRenderState cameraState,
	  int x,
	  int y,
	  int z) {
		// The dispatcher is prepared at the block's room-local centre, which matches the dummy
		// camera at the origin.
		beDispatcher.prepare(Vec3.atCenterOf(be.getBlockPos()));
		// A null state means nothing is submitted, and false leaves hasSubmittedFeatures
		// unchanged.
		BlockEntityRenderState state = beDispatcher.tryExtractRenderState(be, 0F, null);
		if (state == null) {
			return false;
		}

		// Light is forced to full-bright, in line with the getter's constant brightness.
		state.lightCoords = LIGHT;
		poseStack.pushPose();
		poseStack.translate(x, y, z);
		beDispatcher.submit(state, poseStack, submitNodeCollector, cameraState);
		poseStack.popPose();
		return true;
	}

	@Override
	protected float getTranslateY(int height, int guiScale) {
		// Half the height, the vertical centre of the texture.
		return height / 2F;
	}

	@Override
	protected String getTextureLabel() {
		return "voxel_room";
	}

	// Every non-translucent layer, solid included, is drawn with the cutout sheet.
	private static RenderType renderType(ChunkSectionLayer chunkLayer) {
		return chunkLayer == ChunkSectionLayer.TRANSLUCENT
			   ? Sheets.translucentBlockSheet()
			   : Sheets.cutoutBlockSheet();
	}

	/// Key of the renderable content; the texture is re-rendered only when it changes.
	private static ContentKey contentKey(VoxelRoomRenderState renderState) {
		return new ContentKey(
		  renderState.snapshotId(),
		  renderState.version(),
		  renderState.size(),
		  renderState.yaw(),
		  renderState.pitch(),
		  renderState.scale());
	}

	// Record equality covers all six fields, so any change in angle or scale forces a redraw.
	private record ContentKey(int snapshotId, int contentVersion, int size, float yaw, float pitch, float scale) {
	}

	/// Capture subclass discovering whether special-model setup runs.
	private static final class CapturingRenderState extends BlockModelRenderState {
		/// True if setupSpecialModel was called.
		private boolean special;

		@Override
		public void clear() {
			// The flag is cleared together with the base state so it reflects only the latest
			// resolve.
			super.clear();
			special = false;
		}

		@Override
		public <T> void setupSpecialModel(
		  SpecialModelRenderer<T> renderer, Matrix4fc matrix) {
			// Set before delegating, so the flag is recorded even if the base setup throws.
			special = true;
			super.setupSpecialModel(renderer, matrix);
		}
	}

	/// Minimal [BlockAndTintGetter] backed by the rendered room snapshot.
	private static final class RoomBlockGetter implements BlockAndTintGetter {
		/// Linear block array of the room.
		private final List<BlockState> blocks;

		/// Edge length of the room.
		private final int size;

		/**
		 * blocks must hold size³ entries in the same x + y·size + z·size² layout used by the
		 * renderer.
		 */
		private RoomBlockGetter(List<BlockState> blocks, int size) {
			this.blocks = blocks;
			this.size = size;
		}

		@Override
		public CardinalLighting cardinalLighting() {
			// Equal weights on all six faces, so no face is shaded darker.
			return FLAT_LIGHT;
		}

		@Override
		public LevelLightEngine getLightEngine() {
			return LevelLightEngine.EMPTY;
		}

		@Override
		public int getBrightness(LightLayer layer, BlockPos pos) {
			// Every layer at every position reports the maximum light level of 15.
			return 15;
		}

		@Override
		public int getBlockTint(BlockPos pos, ColorResolver resolver) {
			// Tints come from fixed constants and not from a biome, so the preview looks the same
			// in any world.
			if (resolver == BiomeColors.GRASS_COLOR_RESOLVER) {
				return GrassColor.getDefaultColor();
			} else if (resolver == BiomeColors.FOLIAGE_COLOR_RESOLVER) {
				return 0xFF48B518;
			} else if (resolver == BiomeColors.DRY_FOLIAGE_COLOR_RESOLVER) {
				return 0xFF5C3C32;
			}
			// Any other resolver gets opaque white, which leaves the texture colour unchanged.
			return 0xFFFFFFFF;
		}

		@Override
		public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
			// Models never see block entities; those are drawn separately through the dispatcher.
			return null;
		}

		@Override
		public BlockState getBlockState(BlockPos pos) {
			final int x = pos.getX(), y = pos.getY(), z = pos.getZ();
			// Outside the cube, neighbours read as air, so faces on the room's boundary are not
			// culled.
			if (x < 0 || y < 0 || z < 0 || x >= size || y >= size || z >= size) {
				return Blocks.AIR.defaultBlockState();
			}
			return blocks.get(x + y * size + z * size * size);
		}

		@Override
		public FluidState getFluidState(BlockPos pos) {
			// No fluids are reported.
			return Fluids.EMPTY.defaultFluidState();
		}

		@Override
		public int getHeight() {
			// Together with getMinY, the valid y range is 0 to size - 1.
			return size;
		}

		@Override
		public int getMinY() {
			return 0;
		}
	}
}
