/*
 * init registers onUseEntity for entity-use events. The handler returns PASS at each failed check,
 * leaving the interaction untouched. It returns SUCCESS only after writing the repeater face,
 * discarding the canvas and playing the placement sound.
 */
package snownee.spacefold.paint;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.block.RepeaterBlock;
import snownee.spacefold.block.entity.RepeaterBlockEntity;

import xerca.xercapaint.CanvasType;
import xerca.xercapaint.entity.EntityCanvas;

/**
 * Interacting with a small XercaPaint canvas hung on a Spacefold repeater block moves the
 * canvas picture onto the matching repeater face and removes the canvas.
 */
public final class PaintConversion {
	private PaintConversion() {
	}

	public static void init() {
		UseEntityCallback.EVENT.register(PaintConversion::onUseEntity);
	}

	private static InteractionResult onUseEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult) {
		// Changes are made on the server only; client-side calls and non-canvas entities pass
		// through.
		if (level.isClientSide() || !(entity instanceof EntityCanvas canvas)) {
			return InteractionResult.PASS;
		}
		if (canvas.getCanvasType() != CanvasType.SMALL) {
			return InteractionResult.PASS;
		}
		var paint = facePaint(canvas);
		if (paint == null) {
			return InteractionResult.PASS;
		}
		Direction face = canvas.getDirection();
		// The supporting block is one step behind the canvas, opposite the direction it faces.
		BlockPos supportPos = canvas.blockPosition().relative(face.getOpposite());
		BlockState state = level.getBlockState(supportPos);
		// Block and block entity must both match.
		if (!(state.getBlock() instanceof RepeaterBlock) || !(level.getBlockEntity(supportPos) instanceof RepeaterBlockEntity repeater)) {
			return InteractionResult.PASS;
		}
		Direction facing = state.getValue(DirectionalBlock.FACING);
		// The world face is mapped to the repeater's model face, and rotationOffset quarter turns
		// are added so the picture keeps its look in the world. FacePaint reduces the sum modulo
		// 4, so 3 + 2 becomes 1.
		repeater.setPaint(
				FacingRotation.toModel(facing, face),
				new FacePaint(paint.pixels(), paint.rotation() + FacingRotation.rotationOffset(facing, face)));
		canvas.discard();
		level.playSound(null, supportPos, SoundEvents.PAINTING_PLACE, SoundSource.BLOCKS, 1, 1);
		return InteractionResult.SUCCESS;
	}

	@Nullable
	private static FacePaint facePaint(EntityCanvas canvas) {
		var picture = EntityCanvas.PICTURES.get(canvas.getCanvasID());
		if (picture == null) {
			return null;
		}
		int[] pixels = picture.pixels();
		// Short pictures are refused rather than zero-padded, and FacePaint cuts longer ones to
		// 256.
		if (pixels.length < FacePaint.PIXEL_COUNT) {
			return null;
		}
		return new FacePaint(pixels, canvas.getRotation());
	}

}
