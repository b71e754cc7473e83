// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, lists, optionals and DFU codecs.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
	StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
	StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);

	/** The value goes through the codec into NBT, with the buffer's registries, and the NBT goes in binary. */
	static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
		return StreamCodec.of((buf, value) -> {
			Tag tag = codec.encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), value).getOrThrow();
			try {
				NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}, buf -> {
			Tag tag;
			try {
				// The tag is read with no size limit here, unlike Minecraft, which reads it
				// through a size-limited NbtAccounter.
				tag = NbtIo.readAnyTag(new ByteBufInputStream(buf));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return codec.parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
		});
	}

	/** A VarInt count, then each element. */
	static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
		return codec -> StreamCodec.of((buf, list) -> {
			FriendlyByteBuf.writeVarInt(buf, list.size());
			for (V value : list) {
				codec.encode(buf, value);
			}
		}, buf -> {
			int size = FriendlyByteBuf.readVarInt(buf);
			// The list's capacity is the count as read, unlike Minecraft, which caps the first
			// allocation at 65536.
			List<V> list = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				list.add(codec.decode(buf));
			}
			return list;
		});
	}

	/** A boolean saying whether a value follows, then the value. */
	static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
		return StreamCodec.of((buf, value) -> {
			buf.writeBoolean(value.isPresent());
			value.ifPresent(present -> codec.encode(buf, present));
		}, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
	}
}
