// Stand-in for Minecraft's BlockItem: the item that places a block, handing on its block entity data
// and components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class BlockItem extends Item {
	public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

	private final Block block;

	public BlockItem(Block block, Properties properties) {
		super(properties);
		this.block = block;
		BY_BLOCK.put(block, this);
	}

	public Block getBlock() {
		return block;
	}

	@Override
	public String getDescriptionId() {
		return block.getDescriptionId();
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return place(new BlockPlaceContext(context));
	}

	/**
	 * Places the block at the context's position if it is free, loads the item's block entity data,
	 * lets the block see the placement, and takes one item unless the player builds instantly.
	 */
	public InteractionResult place(BlockPlaceContext context) {
		if (!context.canPlace()) {
			return InteractionResult.FAIL;
		}
		BlockState state = block.getStateForPlacement(context);
		if (state == null) {
			return InteractionResult.FAIL;
		}
		Level level = context.getLevel();
		BlockPos pos = context.getClickedPos();
		ItemStack stack = context.getItemInHand();
		if (!level.setBlock(pos, state, Block.UPDATE_ALL | 8)) {
			return InteractionResult.FAIL;
		}
		BlockEntity blockEntity = level.getBlockEntity(pos);
		if (blockEntity != null) {
			TypedEntityData<BlockEntityType<?>> data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
			if (data != null && data.type() == blockEntity.getType()) {
				blockEntity.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), data.copyTagWithoutId()));
			}
			blockEntity.applyComponentsFromItemStack(stack);
			blockEntity.setChanged();
		}
		Player player = context.getPlayer();
		block.setPlacedBy(level, pos, state, player, stack);
		if (player == null || !player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		return InteractionResult.SUCCESS;
	}

	/** Keeps the saved data on the stack, or removes it when there is none. */
	public static void setBlockEntityData(ItemStack stack, BlockEntityType<?> type, TagValueOutput output) {
		CompoundTag tag = output.buildResult();
		if (tag.isEmpty()) {
			stack.remove(DataComponents.BLOCK_ENTITY_DATA);
		} else {
			stack.set(DataComponents.BLOCK_ENTITY_DATA, TypedEntityData.of(type, tag));
		}
	}
}
