// Stand-in for Minecraft's UUIDUtil: a UUID written as four ints.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.UUID;
import java.util.stream.IntStream;

public final class UUIDUtil {
	public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(stream -> {
		int[] v = stream.toArray();
		if (v.length != 4) {
			return DataResult.error(() -> "A UUID needs 4 ints, got " + v.length);
		}
		return DataResult.success(new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL));
	}, uuid -> {
		long most = uuid.getMostSignificantBits();
		long least = uuid.getLeastSignificantBits();
		return IntStream.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
	});

	private UUIDUtil() {
	}
}
