// Stand-in for Minecraft's BlockPos: the position of one block.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.stream.IntStream;

import net.minecraft.network.codec.StreamCodec;

public class BlockPos extends Vec3i {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);
	public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.comapFlatMap(stream -> {
		int[] values = stream.toArray();
		return values.length == 3 ? DataResult.success(new BlockPos(values[0], values[1], values[2])) : DataResult.error(() -> "A block position needs 3 ints");
	}, pos -> IntStream.of(pos.getX(), pos.getY(), pos.getZ()));
	/**
	 * Writes three 4-byte ints per position, while Minecraft packs a position into one 8-byte
	 * long, so bytes from one codec do not decode with the other.
	 */
	public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of((buf, pos) -> {
		buf.writeInt(pos.getX());
		buf.writeInt(pos.getY());
		buf.writeInt(pos.getZ());
	}, buf -> new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));

	public BlockPos(int x, int y, int z) {
		super(x, y, z);
	}

	public BlockPos(Vec3i vec) {
		this(vec.getX(), vec.getY(), vec.getZ());
	}

	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return new BlockPos(x + dx, y + dy, z + dz);
	}

	public BlockPos offset(Vec3i vec) {
		return offset(vec.getX(), vec.getY(), vec.getZ());
	}

	public BlockPos relative(Direction direction) {
		return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
	}

	public BlockPos relative(Direction direction, int distance) {
		return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
	}

	public BlockPos above() {
		return relative(Direction.UP);
	}

	public BlockPos below() {
		return relative(Direction.DOWN);
	}

	public double distSqr(Vec3i other) {
		double dx = x - other.getX();
		double dy = y - other.getY();
		double dz = z - other.getZ();
		return dx * dx + dy * dy + dz * dz;
	}

	public BlockPos immutable() {
		return this;
	}

	/** A position that can be moved in place, to walk over many blocks without new objects. */
	public static class MutableBlockPos extends BlockPos {
		public MutableBlockPos() {
			super(0, 0, 0);
		}

		public MutableBlockPos set(int x, int y, int z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}

		public MutableBlockPos setWithOffset(Vec3i pos, int dx, int dy, int dz) {
			return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
		}

		@Override
		public BlockPos immutable() {
			return new BlockPos(x, y, z);
		}
	}
}
