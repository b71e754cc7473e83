// Stand-in for Minecraft's ServerPlayerGameMode (the game is not served by any registry): what the
// server does when a player uses, breaks or picks a block.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ServerPlayerGameMode {
	private ServerPlayerGameMode() {
	}

	/**
	 * A spectator only opens the block's menu. Otherwise the block is used with the item, then
	 * without it when the block asks, then the item is used on the block; a sneaking player with
	 * an item skips the block. A creative player keeps the item count.
	 */
	public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
		ServerLevel level = player.level();
		BlockPos pos = hit.getBlockPos();
		BlockState state = level.getBlockState(pos);
		ItemStack stack = player.getItemInHand(hand);
		if (player.isSpectator()) {
			MenuProvider provider = state.getMenuProvider(level, pos);
			if (provider != null) {
				player.openMenu(provider);
				return InteractionResult.CONSUME;
			}
			return InteractionResult.PASS;
		}
		boolean skipBlock = player.isSecondaryUseActive() && !stack.isEmpty();
		if (!skipBlock) {
			InteractionResult result = state.useItemOn(stack.copy(), level, player, hand, hit);
			if (result.consumesAction()) {
				return result;
			}
			if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
				result = state.useWithoutItem(level, player, hit);
				if (result.consumesAction()) {
					return result;
				}
			}
		}
		if (stack.isEmpty()) {
			return InteractionResult.PASS;
		}
		int count = stack.getCount();
		InteractionResult result = stack.getItem().useOn(new UseOnContext(player, hand, hit));
		if (player.isCreative()) {
			stack.setCount(count);
		}
		return result;
	}

	/**
	 * Breaks the block: the block is told first, then removed; a player whose mode keeps drops
	 * gets the loot of the block dropped as items.
	 */
	public static boolean destroyBlock(ServerPlayer player, BlockPos pos) {
		ServerLevel level = player.level();
		BlockState state = level.getBlockState(pos);
		if (state.isAir()) {
			return false;
		}
		BlockEntity blockEntity = level.getBlockEntity(pos);
		BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
		level.removeBlock(pos, false);
		if (!player.preventsBlockDrops()) {
			LootParams.Builder params = new LootParams.Builder(level)
					.withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
					.withParameter(LootContextParams.BLOCK_STATE, broken)
					.withParameter(LootContextParams.TOOL, player.getMainHandItem())
					.withParameter(LootContextParams.THIS_ENTITY, player)
					.withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
			List<ItemStack> drops = broken.getDrops(params);
			drops.forEach(drop -> Block.popResource(level, pos, drop));
		}
		return true;
	}

	/**
	 * The block's item, with its block entity's data and components when asked, put in the
	 * selected slot.
	 */
	public static ItemStack pickBlock(ServerPlayer player, BlockPos pos, boolean includeData) {
		ServerLevel level = player.level();
		BlockState state = level.getBlockState(pos);
		ItemStack stack = state.getCloneItemStack(level, pos, includeData);
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (!stack.isEmpty() && includeData && blockEntity != null) {
			TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
			blockEntity.saveCustomOnly(output);
			BlockItem.setBlockEntityData(stack, blockEntity.getType(), output);
			stack.applyComponents(blockEntity.collectComponents());
		}
		if (!stack.isEmpty()) {
			player.getInventory().setSelectedItem(stack);
		}
		return stack;
	}
}
