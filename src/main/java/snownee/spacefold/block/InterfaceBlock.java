/*
 * A chamber wall block that also carries an InterfaceBlockEntity, which is ticked only on the
 * server and only inside the simulation dimension.
 */
package snownee.spacefold.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.block.entity.InterfaceBlockEntity;
import snownee.spacefold.dim.Simulate;

public class InterfaceBlock extends ChamberWallBlock implements EntityBlock {
	public static final MapCodec<InterfaceBlock> CODEC = simpleCodec(InterfaceBlock::new);

	public InterfaceBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends InterfaceBlock> codec() {
		return CODEC;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos worldPosition, BlockState blockState) {
		return new InterfaceBlockEntity(worldPosition, blockState);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState blockState, BlockEntityType<T> type) {
		// Returning null means the game never ticks the entity, so on the client and in every
		// other dimension the interface stays idle.
		if (level.isClientSide() || !level.dimension().equals(Simulate.DIMENSION)) {
			return null;
		}
		// newBlockEntity only ever creates an InterfaceBlockEntity, which is what lets the
		// unchecked double cast treat the ticked entity as one.
		return (BlockEntityTicker<T>) (BlockEntityTicker<InterfaceBlockEntity>) (lvl, pos, state, blockEntity) -> blockEntity.tick();
	}
}
