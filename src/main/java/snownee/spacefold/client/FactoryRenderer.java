/*
 * Draws the item in a factory's first slot hovering above the block as a ground item, and shakes
 * it briefly after a progress step or an assembly. extractRenderState copies the stack, a
 * tick-based age, light from the block above and a position-based seed into FactoryRenderState,
 * then computes a shake offset. submit draws the item above the block's centre, moved by that
 * offset. Each axis of the shake sums three sine waves, and its amplitude falls linearly to zero
 * over the decay time.
 */
package snownee.spacefold.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.ItemClusterRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.util.ClientProxy;

public class FactoryRenderer implements BlockEntityRenderer<FactoryBlockEntity, FactoryRenderState> {

	/** Decay time of the progress shake, in ticks. */
	private static final float SMALL_DECAY_TICKS = 1f;

	/** Decay time of the assembly shake, in ticks; it eases out linearly. */
	private static final float LARGE_DECAY_TICKS = 8f;

	/** Sine-wave frequencies (per tick) for the tremble, one row per axis. */
	private static final float[][] SHAKE_FREQUENCIES = {
			{13.17f, 7.53f, 21.37f}, // x
			{11.29f, 5.91f, 17.11f}, // y
			{12.73f, 8.31f, 19.79f}, // z
	};

	private final ItemModelResolver itemModelResolver;
	private final EntityRenderDispatcher entityRenderer;

	public FactoryRenderer(BlockEntityRendererProvider.Context context) {
		this.itemModelResolver = context.itemModelResolver();
		this.entityRenderer = context.entityRenderer();
	}

	@Override
	public FactoryRenderState createRenderState() {
		return new FactoryRenderState();
	}

	/**
	 * The weights 0.55, 0.30 and 0.15 add up to 1, so the result stays within [-1, 1]. Scaling the
	 * seed by 1, 1.7 and 2.3 shifts each wave's phase differently.
	 */
	private static float wave(float t, float seed, float[] frequencies) {
		return Mth.sin(t * frequencies[0] + seed) * 0.55F
				+ Mth.sin(t * frequencies[1] + seed * 1.7F) * 0.30F
				+ Mth.sin(t * frequencies[2] + seed * 2.3F) * 0.15F;
	}

	/**
	 * Adds to the offsets rather than replacing them. A zero or negative amplitude, for example a
	 * config value of 0, adds nothing.
	 */
	private static void addShake(FactoryRenderState state, float age, float amplitude, float seed) {
		if (amplitude <= 0) {
			return;
		}
		state.shakeX += amplitude * wave(age, seed, SHAKE_FREQUENCIES[0]);
		// Vertical movement is halved, and each axis gets its own seed offset so the axes do not
		// move in lockstep.
		state.shakeY += amplitude * wave(age, seed + 1.3F, SHAKE_FREQUENCIES[1]) * 0.5F;
		state.shakeZ += amplitude * wave(age, seed + 2.7F, SHAKE_FREQUENCIES[2]);
	}

	@Override
	public void extractRenderState(FactoryBlockEntity blockEntity, FactoryRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);

		state.item.entityType = EntityType.ITEM;
		var item = blockEntity.getItem(0);
		if (item.isEmpty()) {
			return;
		}
		var level = blockEntity.getLevel();
		if (level == null) {
			return;
		}
		var above = blockEntity.getBlockPos().above();
		// Client ticks plus the partial tick give a smoothly increasing age for the ground item's
		// animation.
		state.item.ageInTicks = Minecraft.getInstance().clientTickCount + partialTicks;
		state.item.count = ItemClusterRenderState.getRenderedAmount(item.getCount());
		state.item.seed = ItemClusterRenderState.getSeedForItemStack(item);
		state.item.setData(ClientProxy.NO_BOB, Unit.INSTANCE);
		this.itemModelResolver.updateForTopItem(state.item.item, item, ItemDisplayContext.GROUND, null, null, state.item.seed);
		// Light is sampled at the block above because the item is drawn there.
		state.item.lightCoords = LightCoordsUtil.pack(
				level.getBrightness(LightLayer.BLOCK, above),
				level.getBrightness(LightLayer.SKY, above));

		long gameTime = level.getGameTime();
		// Seeding from the position hash puts neighbouring factories out of phase with each other.
		float seed = blockEntity.getBlockPos().hashCode() * 0.013f;

		// The two shakes are mutually exclusive: while the assembly shake runs, the progress shake is skipped.
		state.shakeX = 0f;
		state.shakeY = 0f;
		state.shakeZ = 0f;
		boolean large = false;
		long shakeTime = blockEntity.getShakeTime();
		// A negative time means no shake is recorded.
		if (shakeTime >= 0) {
			// Example: shakeTime 100, gameTime 103 and partial 0.5 give age 3.5, so the amplitude
			// is (1-3.5/8) = 0.5625 of the configured large amplitude.
			float age = gameTime - shakeTime + partialTicks;
			if (age >= 0 && age < LARGE_DECAY_TICKS) {
				large = true;
				addShake(state, age, (1 - age / LARGE_DECAY_TICKS) * (float) SpaceFoldConfig.factoryShakeLargeAmplitude, seed);
			}
		}
		if (!large) {
			long progressTime = blockEntity.getProgressTime();
			if (progressTime >= 0) {
				float age = gameTime - progressTime + partialTicks;
				// With a decay of 1 tick, this shake only shows during the tick after the recorded
				// progress time.
				if (age >= 0 && age < SMALL_DECAY_TICKS) {
					addShake(state, age, (1 - age / SMALL_DECAY_TICKS) * (float) SpaceFoldConfig.factoryShakeAmplitude, seed);
				}
			}
		}
	}

	@Override
	public void submit(FactoryRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		if (state.item.item.isEmpty()) {
			return;
		}
		// The offsets 0.5, 1.25 and 0.5 place the item at the horizontal centre, a quarter block
		// above the block's top.
		this.entityRenderer.submit(state.item,
				camera,
				0.5 + state.shakeX,
				1.25 + state.shakeY,
				0.5 + state.shakeZ,
				poseStack,
				submitNodeCollector);
	}
}
