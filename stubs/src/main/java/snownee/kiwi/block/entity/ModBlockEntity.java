// Stand-in for Kiwi's ModBlockEntity, written from the mod's call sites: a block entity that tells its
// clients its packet data (writePacketData, read back with readPacketData) when refreshed.
package snownee.kiwi.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class ModBlockEntity extends BlockEntity {
	protected ModBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** A saved name that fails to read is dropped. */
	public static @Nullable Component parseCustomNameSafe(ValueInput input, String key) {
		return input.read(key, ComponentSerialization.CODEC).orElse(null);
	}

	/** Marks the data changed and sends the packet data to the clients. */
	public void refresh() {
		setChanged();
		if (level != null && !level.isClientSide()) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	protected abstract void readPacketData(ValueInput input);

	protected abstract void writePacketData(ValueOutput output);

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		writePacketData(output);
		return output.buildResult();
	}

	@Override
	public void handleUpdateTag(ValueInput input) {
		readPacketData(input);
	}

	public int getMaxStackSize() {
		return 99;
	}
}
