/*
 * A directional block whose entity holds a custom name, a simulation result and per-face paints,
 * and which carries those values over to its item when broken, broken without drops, or picked.
 * writeData copies them from a live entity onto a stack. createCloneStack rebuilds the same three
 * components from saved tag data through their codecs. setPlacedBy copies the result and paints
 * back into a freshly placed entity. A wet sponge wipes the paint from one clicked face, and
 * ticking runs only on the server.
 */
package snownee.spacefold.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.block.IKiwiBlock;
import snownee.spacefold.CoreModule;
import snownee.spacefold.block.entity.RepeaterBlockEntity;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.paint.FacingRotation;
import snownee.spacefold.paint.RepeaterPaints;

public class RepeaterBlock extends DirectionalBlock implements EntityBlock, IKiwiBlock {
	public static final MapCodec<RepeaterBlock> CODEC = simpleCodec(RepeaterBlock::new);

	public RepeaterBlock(BlockBehaviour.Properties properties) {
		// The hardness is forced to 1.5 over whatever properties the caller passes in.
		super(properties.strength(1.5F));
		this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.NORTH));
	}

	/**
	 * Writes into the given stack rather than making a new one, and sets only values that exist,
	 * so an entity with no name, no result and no paints leaves the stack's components untouched.
	 */
	private static void writeData(RepeaterBlockEntity be, ItemStack stack) {
		var customName = be.getCustomName();
		if (customName != null) {
			stack.set(DataComponents.CUSTOM_NAME, customName);
		}
		var result = be.getResult();
		if (result != null) {
			stack.set(CoreModule.SIMULATION_RESULT.get(), result);
		}
		var paints = be.getPaints();
		if (!paints.isEmpty()) {
			stack.set(CoreModule.REPEATER_PAINT.get(), paints);
		}
	}

	/**
	 * Reads the CustomName, result and paints keys of a saved tag. A missing key is skipped, and
	 * so is a value its codec cannot parse, because result() is empty on a parse error.
	 */
	public static ItemStack createCloneStack(BlockState state, CompoundTag tag, RegistryOps<Tag> ops) {
		ItemStack stack = new ItemStack(state.getBlock());
		Tag customName = tag.get("CustomName");
		if (customName != null) {
			ComponentSerialization.CODEC.parse(ops, customName).result().ifPresent(name -> stack.set(DataComponents.CUSTOM_NAME, name));
		}
		Tag result = tag.get("result");
		if (result != null) {
			SimulationResult.CODEC.parse(ops, result).result().ifPresent(component -> stack.set(CoreModule.SIMULATION_RESULT.get(), component));
		}
		Tag paints = tag.get("paints");
		if (paints != null) {
			RepeaterPaints.CODEC.parse(ops, paints).result().ifPresent(component -> stack.set(CoreModule.REPEATER_PAINT.get(), component));
		}
		return stack;
	}

	@Override
	protected MapCodec<? extends DirectionalBlock> codec() {
		return CODEC;
	}

	@Override
	public Component getName(ItemStack stack) {
		// Ignores the stack and returns the block's plain name.
		return super.getName();
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new RepeaterBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// On the client no ticker is returned, so RepeaterBlockEntity.tick runs server-side only.
		if (level.isClientSide()) {
			return null;
		}
		return (BlockEntityTicker<T>) (BlockEntityTicker<RepeaterBlockEntity>) (lvl, pos, st, be) -> be.tick();
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		var direction = context.getNearestLookingDirection();
		// Facing the opposite of the look direction turns the front toward the placer, while
		// sneaking keeps the look direction. For example, looking north gives FACING south, or
		// FACING north when sneaking.
		return this.defaultBlockState().setValue(FACING, context.isSecondaryUseActive() ? direction : direction.getOpposite());
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		if (stack.is(Items.WET_SPONGE) && level.getBlockEntity(pos) instanceof RepeaterBlockEntity blockEntity) {
			// Paints are keyed by the face this returns in the block's own model frame, not by the
			// world side that was clicked, so the same face stays painted whichever way the block
			// points.
			Direction targetFace = FacingRotation.toModel(state.getValue(FACING), hitResult.getDirection());
			// A face with no paint falls back to the default item behaviour instead of reporting
			// success.
			if (blockEntity.getPaints().get(targetFace) == null) {
				return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
			}
			// Only the server clears the paint and spawns effects; both sides return SUCCESS.
			if (!level.isClientSide()) {
				blockEntity.setPaint(targetFace, null);
				Direction side = hitResult.getDirection();
				// Particles spawn 0.55 from the centre on the clicked side, just outside the
				// surface, and spread 0.4 across the face but not along its normal. For example,
				// clicking UP puts them at y + 1.05 with spread only in x and z.
				Direction.Axis axis = side.getAxis();
				((ServerLevel) level).sendParticles(
						ParticleTypes.FALLING_WATER,
						pos.getX() + 0.5 + side.getStepX() * 0.55,
						pos.getY() + 0.5 + side.getStepY() * 0.55,
						pos.getZ() + 0.5 + side.getStepZ() * 0.55,
						12,
						axis == Direction.Axis.X ? 0.0 : 0.4,
						axis == Direction.Axis.Y ? 0.0 : 0.4,
						axis == Direction.Axis.Z ? 0.0 : 0.4,
						0.0);
				level.playSound(null, pos, SoundEvents.SPONGE_ABSORB, SoundSource.BLOCKS, 1.0F, 1.0F);
			}
			return InteractionResult.SUCCESS;
		}
		return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack itemStack) {
		super.setPlacedBy(level, pos, state, by, itemStack);
		// Copying runs on the server only, where the entity's data is authoritative.
		if (level.isClientSide()) {
			return;
		}
		if (level.getBlockEntity(pos) instanceof RepeaterBlockEntity blockEntity) {
			var result = itemStack.get(CoreModule.SIMULATION_RESULT.get());
			if (result != null) {
				blockEntity.setResult(result);
			}
			var paints = itemStack.get(CoreModule.REPEATER_PAINT.get());
			// The result is copied only when present, and paints only when non-empty, so placing a
			// plain item keeps the new entity's defaults.
			if (paints != null && !paints.isEmpty()) {
				blockEntity.setPaints(paints);
			}
		}
	}

	@Override
	protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
		List<ItemStack> drops = super.getDrops(state, params);
		// Data is added only when the loot context supplies the repeater's block entity; every
		// dropped stack then gets the same values.
		if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof RepeaterBlockEntity blockEntity) {
			for (ItemStack stack : drops) {
				writeData(blockEntity, stack);
			}
		}
		return drops;
	}

	@Override
	protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
		ItemStack stack = super.getCloneItemStack(level, pos, state, includeData);
		// Without includeData the plain stack is returned and no entity data is read.
		if (!includeData) {
			return stack;
		}
		if (level.getBlockEntity(pos) instanceof RepeaterBlockEntity blockEntity) {
			writeData(blockEntity, stack);
		}
		return stack;
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// When the player prevents block drops, a stack carrying the entity's data is popped
		// anyway. This runs before super, while the block entity still exists.
		if (!level.isClientSide() && player.preventsBlockDrops() && level.getBlockEntity(pos) instanceof RepeaterBlockEntity blockEntity) {
			ItemStack stack = new ItemStack(state.getBlock());
			writeData(blockEntity, stack);
			Block.popResource(level, pos, stack);
		}
		return super.playerWillDestroy(level, pos, state, player);
	}
}
