// Stand-in for Jade's BlockAccessor (Jade is not served by any registry), written from the mod's call sites:
// the block being looked at (its state, block entity and the side looked at) and the data that the
// server's providers sent for it, kept as bytes by provider uid.
package snownee.jade.api;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class BlockAccessor {
	private final Level level;
	private final BlockPos pos;
	private final BlockState state;
	private final @Nullable BlockEntity blockEntity;
	private final Direction side;
	private final Map<Identifier, byte[]> serverData = new HashMap<>();

	public BlockAccessor(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, Direction side) {
		this.level = level;
		this.pos = pos;
		this.state = state;
		this.blockEntity = blockEntity;
		this.side = side;
	}

	public Level getLevel() {
		return level;
	}

	public BlockPos getPosition() {
		return pos;
	}

	public BlockState getBlockState() {
		return state;
	}

	public Block getBlock() {
		return state.getBlock();
	}

	public @Nullable BlockEntity getBlockEntity() {
		return blockEntity;
	}

	public @Nullable BlockEntity typedBlockEntity() {
		return blockEntity;
	}

	public Direction getSide() {
		return side;
	}

	/** Keeps the bytes a server data provider wrote for this block. */
	public void putServerData(Identifier uid, byte[] data) {
		serverData.put(uid, data);
	}

	<D> Optional<D> decodeServerData(Identifier uid, StreamCodec<RegistryFriendlyByteBuf, D> codec) {
		byte[] data = serverData.get(uid);
		if (data == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), level.registryAccess())));
	}
}
