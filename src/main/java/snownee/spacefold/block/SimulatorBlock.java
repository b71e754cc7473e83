/*
 * A horizontally facing block whose SimulatorBlockEntity ties the normal world to numbered rooms
 * kept in room dimensions. Stepping on it outside the simulation dimension hands a living entity
 * to the block entity, and using it opens a SimulatorMenu. Its item carries a room-side flag, plus
 * a room index in its block entity data, and placementError only lets it be placed back on the
 * same side and, inside a room dimension, in the same room. Breaking and pick-block write the room
 * side and the room's stored simulation result onto the stack. Placing it outside room dimensions
 * registers the position as that room's source with RoomManager.
 */
package snownee.spacefold.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.block.entity.SimulatorBlockEntity;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.Simulate;
import snownee.spacefold.menu.SimulatorMenu;

public class SimulatorBlock extends HorizontalDirectionalBlock implements EntityBlock {
	public static final MapCodec<SimulatorBlock> CODEC = simpleCodec(SimulatorBlock::new);

	/**
	 * Built once and reused by animateTick, so no new state is made each frame.
	 */
	private static final BlockState RESPAWN_ANCHOR = Blocks.RESPAWN_ANCHOR.defaultBlockState().setValue(RespawnAnchorBlock.CHARGE, 4);

	public SimulatorBlock(BlockBehaviour.Properties properties) {
		super(properties.strength(1.5F));
	}

	@Override
	protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
		return CODEC;
	}

	// Block entity

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SimulatorBlockEntity(pos, state);
	}

	@Override
	public void stepOn(Level level, BlockPos pos, BlockState onState, Entity entity) {
		// Nothing happens on the client, or for entities already standing in the simulation
		// dimension.
		if (level.isClientSide() || level.dimension().equals(Simulate.DIMENSION)) {
			return;
		}
		// Non-living entities, and entities not allowed to use a portal, are ignored.
		if (!(entity instanceof LivingEntity) || !entity.canUsePortal(false)) {
			return;
		}
		// while on cooldown, keep it at no less than 20 ticks
		if (entity.isOnPortalCooldown()) {
			// Each call while on cooldown lifts the cooldown back to at least TELEPORT_COOLDOWN,
			// so it cannot run out while the entity keeps standing here and triggering stepOn.
			if (entity.getPortalCooldown() < RoomManager.TELEPORT_COOLDOWN) {
				entity.setPortalCooldown(RoomManager.TELEPORT_COOLDOWN);
			}
			return;
		}
		if (level.getBlockEntity(pos) instanceof SimulatorBlockEntity blockEntity) {
			// The cast holds because client levels returned early above.
			blockEntity.onStepped((ServerLevel) level, entity);
		}
	}

	/**
	 * Uses the block entity's custom name as the menu title when present.
	 */
	@Override
	protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
		Component title = level.getBlockEntity(pos) instanceof SimulatorBlockEntity blockEntity && blockEntity.getCustomName() != null
				? blockEntity.getCustomName()
				: Component.translatable("gui.spacefold.simulator");
		// The title is fixed when the provider is built; the menu itself gets only the window id,
		// the inventory and the position.
		return new SimpleMenuProvider((windowId, inventory, player) -> new SimulatorMenu(windowId, inventory, pos), title);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Only the server opens the menu, but both sides return SUCCESS.
		if (player instanceof ServerPlayer serverPlayer) {
			serverPlayer.openMenu(getMenuProvider(state, level, pos));
		}
		return InteractionResult.SUCCESS;
	}

	// Placement

	// Returns the rejection tip for placing this item here, or null when it fits.
	private static @Nullable Component placementError(ItemStack stack, Level level, BlockPos pos) {
		// The flag defaults to false, so an item without it counts as world-side and fits only
		// outside room dimensions.
		boolean isRoomSide = stack.getOrDefault(CoreModule.ROOM_SIDE.get(), false);
		boolean inChamber = RoomManager.isRoomDimension(level);
		// For example, a stack made inside a room (true) and placed in a normal dimension (false)
		// is rejected as the wrong side.
		if (isRoomSide != inChamber) {
			return Component.translatable("tip.spacefold.simulator_wrong_side");
		}
		if (!inChamber) {
			return null;
		}
		// Inside a chamber, a stack with no stored room index is always rejected.
		int room = roomOf(stack);
		if (room < 0) {
			return Component.translatable("tip.spacefold.simulator_wrong_room");
		}
		// The room under pos is checked only on the server; on the client this check is skipped.
		if (level instanceof ServerLevel serverLevel && RoomManager.roomAt(serverLevel, pos) != room) {
			return Component.translatable("tip.spacefold.simulator_wrong_room");
		}
		return null;
	}

	private static int roomOf(ItemStack stack) {
		var data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
		// Gives -1 when the stack has no block entity data or the data has no int under room.
		return data == null ? -1 : data.copyTagWithoutId().getIntOr("room", -1);
	}

	private static void writeData(Level level, SimulatorBlockEntity blockEntity, ItemStack stack) {
		// Problems while saving are discarded rather than reported; roomOf later reads the room
		// key from the component written here.
		var output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
		blockEntity.saveCustomOnly(output);
		BlockItem.setBlockEntityData(stack, blockEntity.getType(), output);
		var customName = blockEntity.getCustomName();
		if (customName != null) {
			stack.set(DataComponents.CUSTOM_NAME, customName);
		}
		// Records which side the stack came from, which placementError compares against the target
		// level.
		stack.set(CoreModule.ROOM_SIDE.get(), RoomManager.isRoomDimension(level));
		attachResult(level, blockEntity, stack);
	}

	// attaches the room's simulation result unless it failed without a snapshot
	private static void attachResult(Level level, SimulatorBlockEntity blockEntity, ItemStack stack) {
		// Client levels and entities with no room (index below zero) get no result.
		if (!(level instanceof ServerLevel serverLevel) || blockEntity.getRoomIndex() < 0) {
			return;
		}
		var result = RoomManager.simulationResult(serverLevel, blockEntity.getRoomIndex());
		// For example, a failed result without a snapshot is left off, while a failed result that
		// has a snapshot is still attached.
		if (result != null && (!result.failed() || result.hasSnapshot())) {
			stack.set(CoreModule.SIMULATION_RESULT.get(), result);
		}
	}

	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// A non-null error makes this return null, which cancels the placement.
		Component error = placementError(context.getItemInHand(), context.getLevel(), context.getClickedPos());
		if (error != null) {
			// only the placing player learns why
			if (context.getPlayer() instanceof ServerPlayer serverPlayer) {
				serverPlayer.sendOverlayMessage(error);
			}
			return null;
		}
		// The front faces the placing player.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	// Pick-block keeps the room side and the cached simulation result
	@Override
	protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
		var stack = super.getCloneItemStack(level, pos, state, includeData);
		// Only a real Level with an entity that has a room gets the extras; unlike writeData, no
		// block entity data or custom name is copied here.
		if (level instanceof Level realLevel
				&& realLevel.getBlockEntity(pos) instanceof SimulatorBlockEntity blockEntity
				&& blockEntity.getRoomIndex() >= 0) {
			stack.set(CoreModule.ROOM_SIDE.get(), RoomManager.isRoomDimension(realLevel));
			attachResult(realLevel, blockEntity, stack);
		}
		return stack;
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack itemStack) {
		super.setPlacedBy(level, pos, state, placer, itemStack);
		if (level.isClientSide()) {
			return;
		}
		// Only placements outside room dimensions register as the room's source.
		if (RoomManager.isRoomDimension(level)) {
			return;
		}
		if (!(level.getBlockEntity(pos) instanceof SimulatorBlockEntity blockEntity)) {
			return;
		}
		// A simulator with no room index has nothing to register.
		if (blockEntity.getRoomIndex() < 0) {
			return;
		}
		// Stores both the position and the dimension, so the source can be found from any level.
		RoomManager.setSource((ServerLevel) level, blockEntity.getRoomIndex(), pos, level.dimension());
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		var drops = super.getDrops(state, params);
		// Drops from a simulator without a room index stay plain stacks.
		if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof SimulatorBlockEntity blockEntity && blockEntity.getRoomIndex() >= 0) {
			for (var stack : drops) {
				writeData(params.getLevel(), blockEntity, stack);
			}
		}
		return drops;
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// As with breaking drops, but only for a simulator with a room. This runs before super,
		// while the block entity still exists.
		if (!level.isClientSide() && player.preventsBlockDrops() && level.getBlockEntity(pos) instanceof SimulatorBlockEntity be && be.getRoomIndex() >= 0) {
			ItemStack stack = new ItemStack(state.getBlock());
			writeData(level, be, stack);
			Block.popResource(level, pos, stack);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}

	/**
	 * This matches Block.animateTick's signature and so overrides it without the annotation; the
	 * given state is ignored in favour of RESPAWN_ANCHOR.
	 */
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		// borrows the particles of a fully charged respawn anchor
		Blocks.RESPAWN_ANCHOR.animateTick(RESPAWN_ANCHOR, level, pos, random);
	}
}
