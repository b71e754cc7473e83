/*
 * A block that owns a FactoryBlockEntity. It creates the entity, gives the server a ticker that
 * calls the entity's tick each game tick, and opens a FactoryMenu bound to its position when a
 * player uses it with an empty hand.
 */
package snownee.spacefold.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.menu.FactoryMenu;

/**
 * Holds a template in its FactoryBlockEntity, which it ticks on the server; using it opens the
 * factory menu.
 */
public class FactoryBlock extends Block implements EntityBlock {
	public static final MapCodec<FactoryBlock> CODEC = simpleCodec(FactoryBlock::new);

	public FactoryBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends FactoryBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new FactoryBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The client gets no ticker, so the entity's tick runs only on the server.
		if (level.isClientSide()) {
			return null;
		}
		// The lambda is written for FactoryBlockEntity and then cast to the caller's T through an
		// unchecked cast.
		return (BlockEntityTicker<T>) (BlockEntityTicker<FactoryBlockEntity>) (lvl, pos, st, blockEntity) -> blockEntity.tick();
	}

	@Override
	protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
		// The menu is built when the player's screen opens, and it carries only the block
		// position; the title is the block's name.
		return new SimpleMenuProvider((windowId, inventory, player) -> new FactoryMenu(windowId, inventory, pos), getName());
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only the server opens the menu, but both sides return SUCCESS, so the use counts as
		// handled on the client too.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(getMenuProvider(state, level, pos));
		}
		return InteractionResult.SUCCESS;
	}
}
