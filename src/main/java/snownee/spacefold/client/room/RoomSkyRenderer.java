/*
 * Draws the room's sky backdrop into its picture-in-picture texture. A perspective projection is
 * built first, with a field of view that eases from 90° to 70° as fovProgress rises. Then the star
 * field, the optional fog volume and the optional shooting stars are drawn, all turned about the
 * vertical axis by the same angle. progress fades star brightness and the clear colour together.
 * The model-view stack is pushed and reset before drawing and popped afterwards.
 */
package snownee.spacefold.client.room;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ProjectionMatrixBuffer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.client.sky.FogVolume;
import snownee.spacefold.client.sky.ShootingStars;
import snownee.spacefold.client.sky.StarField;

public class RoomSkyRenderer extends PictureInPictureRenderer<RoomSkyRenderState> {
	private static final float STAR_BRIGHTNESS = 0.75f;
	private static final float FOV_ENTER = 90f;
	private static final float FOV_REST = 70f;
	private static final float Z_NEAR = 0.05f;
	private static final float Z_FAR = 4096f;
	/** 虚空静幕色（0x0F0F16）。 */
	private static final int SKY_RGB = 0x0F0F16;
	/** 星空漂移角速度（rad/tick）。 */
	private static final float STAR_DRIFT_RADIANS_PER_TICK = 0.001f;
	private final ProjectionMatrixBuffer projectionBuffer = new ProjectionMatrixBuffer("spacefold room sky");
	private final Matrix4f projectionMatrix = new Matrix4f();

	public RoomSkyRenderer(MultiBufferSource.BufferSource buffer) {
		super(buffer);
	}

	public Class<RoomSkyRenderState> getRenderStateClass() {
		return RoomSkyRenderState.class;
	}

	@Override
	protected void renderToTexture(RoomSkyRenderState state, PoseStack pose) {
		// Clamped so an animation value that overshoots cannot push the fade or the field of view
		// outside its range.
		float progress = Mth.clamp(state.progress(), 0f, 1f);
		float fovProgress = Mth.clamp(state.fovProgress(), 0f, 1f);
		int w = state.x1() - state.x0();
		int h = state.y1() - state.y0();
		// fovProgress 0 gives 90°, 0.5 gives 80° and 1 gives 70°.
		float fov = Mth.lerp(fovProgress, FOV_ENTER, FOV_REST);
		this.projectionMatrix
				.identity()
				.setPerspective(
						(float) Math.toRadians(fov),
						(float) w / h,
						Z_NEAR,
						Z_FAR,
						RenderSystem.getDevice().isZZeroToOne());
		RenderSystem.setProjectionMatrix(this.projectionBuffer.getBuffer(this.projectionMatrix), ProjectionType.PERSPECTIVE);
		Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
		modelViewStack.pushMatrix();
		// Starts from identity so the caller's model-view transform does not affect the sky;
		// popMatrix restores it.
		modelViewStack.identity();
		Minecraft mc = Minecraft.getInstance();
		// Requires a loaded level, otherwise requireNonNull throws; the partial tick smooths
		// motion between game ticks.
		double gameTime = Objects.requireNonNull(mc.level).getGameTime()
				+ mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		// Taking the game time modulo one full turn (2π / 0.001 ticks) keeps the value small, so
		// float precision holds over long worlds; drift stays in [0, 2π).
		float drift = (float) (gameTime % (Mth.TWO_PI / STAR_DRIFT_RADIANS_PER_TICK) * STAR_DRIFT_RADIANS_PER_TICK);
		float brightness = STAR_BRIGHTNESS * progress;
		// Only a quarter of the drift is used, so the sky turns 0.00025 rad per tick plus the
		// rotation set on the state.
		float rot = drift * 0.25f + state.rotation();
		// 星空随时间漂移，并叠加外部给定的旋转，绕 Y 轴转动
		PoseStack starPose = new PoseStack();
		starPose.mulPose(Axis.YP.rotation(rot));
		// Alpha and each SKY_RGB channel are scaled by progress; 0.5 gives alpha 128 and RGB 0x08,
		// 0x08, 0x0B.
		int clearArgb = (Math.round(progress * 0xFF)) << 24
				| Math.round((SKY_RGB >> 16 & 0xFF) * progress) << 16
				| Math.round((SKY_RGB >> 8 & 0xFF) * progress) << 8
				| Math.round((SKY_RGB & 0xFF) * progress);
		StarField.render(starPose, brightness, clearArgb);
		PoseStack fogPose = new PoseStack();
		// Same rotation as the stars so the fog and the shooting stars keep the stars'
		// orientation; the shooting stars reuse this pose.
		fogPose.mulPose(Axis.YP.rotation(rot));
		if (SpaceFoldClientConfig.roomFogVolume) {
			FogVolume.render(fogPose, progress);
		}
		// 星空之上绘制流星
		if (SpaceFoldClientConfig.roomShootingStars) {
			ShootingStars.render(fogPose, brightness);
		}
		modelViewStack.popMatrix();
	}

	protected String getTextureLabel() {
		return "room_sky";
	}

	@Override
	public void close() {
		super.close();
		this.projectionBuffer.close();
	}
}
