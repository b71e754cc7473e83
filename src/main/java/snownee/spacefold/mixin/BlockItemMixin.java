/*
 * Cancels a block item's placement in a room dimension when the clicked position lies outside
 * every room or on a room's shell. It returns FAIL before the normal place logic runs.
 */
package snownee.spacefold.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.dim.RoomManager;

/**
 * With containment.placement on, blocks in the room dimensions are only placed inside a room's
 * interior.
 */
@Mixin(BlockItem.class)
public abstract class BlockItemMixin {
	@Inject(method = "place", at = @At("HEAD"), cancellable = true)
	private void spacefold$keepPlacementInRooms(BlockPlaceContext context, CallbackInfoReturnable<InteractionResult> cir) {
		// Clients, other dimensions and a disabled config fall through to vanilla placement
		// unchanged.
		if (!SpaceFoldConfig.placementEnabled || !(context.getLevel() instanceof ServerLevel level) || !RoomManager.isRoomDimension(level)) {
			return;
		}
		BlockPos pos = context.getClickedPos();
		int room = RoomManager.roomAt(level, pos);
		// A negative room index means no room holds the position. Shell positions are refused as
		// well, so only room interiors accept blocks.
		if (room < 0 || RoomManager.isShell(room, pos)) {
			cir.setReturnValue(InteractionResult.FAIL);
		}
	}
}
