// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so that codecs read and write NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	private NbtOps() {
	}

	/** Copies a value of one format into another, map by map and list by list. */
	public static <A, B> B convert(DynamicOps<A> from, A input, DynamicOps<B> to) {
		if (input.equals(from.empty())) {
			return to.empty();
		}
		Optional<MapLike<A>> map = from.getMap(input).result();
		if (map.isPresent()) {
			return to.createMap(map.get().entries().map(entry -> Pair.of(convert(from, entry.getFirst(), to), convert(from, entry.getSecond(), to))));
		}
		Optional<String> string = from.getStringValue(input).result();
		if (string.isPresent()) {
			return to.createString(string.get());
		}
		Optional<Number> number = from.getNumberValue(input).result();
		if (number.isPresent()) {
			// Every byte becomes a boolean, so a byte of 5 comes out as true, where Minecraft's
			// conversion keeps bytes as bytes; a Short falls through to a double.
			return switch (number.get()) {
				case Byte b -> to.createBoolean(b != 0);
				case Integer i -> to.createInt(i);
				case Long l -> to.createLong(l);
				case Float f -> to.createFloat(f);
				default -> to.createDouble(number.get().doubleValue());
			};
		}
		return to.createList(from.getStream(input).getOrThrow().map(element -> convert(from, element, to)));
	}

	@Override
	public Tag empty() {
		return EndTag.INSTANCE;
	}

	@Override
	public Tag createInt(int value) {
		return new IntTag(value);
	}

	@Override
	public Tag createLong(long value) {
		return new LongTag(value);
	}

	@Override
	public Tag createFloat(float value) {
		return new FloatTag(value);
	}

	@Override
	public Tag createDouble(double value) {
		return new DoubleTag(value);
	}

	@Override
	public Tag createBoolean(boolean value) {
		return new ByteTag((byte) (value ? 1 : 0));
	}

	@Override
	public Tag createString(String value) {
		return new StringTag(value);
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		return input instanceof NumericTag number ? DataResult.success(number.box()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag string ? DataResult.success(string.value()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public Tag createList(Stream<Tag> values) {
		// Always builds a ListTag, while Minecraft's NbtOps packs a list of only ints into an int
		// array.
		return new ListTag(values.toList());
	}

	@Override
	public DataResult<Stream<Tag>> getStream(Tag input) {
		return switch (input) {
			case ListTag list -> DataResult.success(list.stream());
			case IntArrayTag array -> DataResult.success(IntStream.of(array.getAsIntArray()).mapToObj(IntTag::new));
			default -> DataResult.error(() -> "Not a list: " + input);
		};
	}

	@Override
	public Tag createIntList(IntStream values) {
		return new IntArrayTag(values.toArray());
	}

	@Override
	public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
		CompoundTag compound = new CompoundTag();
		entries.forEach(entry -> compound.put(((StringTag) entry.getFirst()).value(), entry.getSecond()));
		return compound;
	}

	@Override
	public DataResult<MapLike<Tag>> getMap(Tag input) {
		if (!(input instanceof CompoundTag compound)) {
			return DataResult.error(() -> "Not a map: " + input);
		}
		return DataResult.success(new MapLike<>() {
			@Override
			public Tag get(Tag key) {
				return key instanceof StringTag string ? compound.get(string.value()) : null;
			}

			@Override
			public Tag get(String key) {
				return compound.get(key);
			}

			@Override
			public Stream<Pair<Tag, Tag>> entries() {
				return compound.keySet().stream().map(key -> Pair.of(createString(key), compound.get(key)));
			}

			@Override
			public String toString() {
				return compound.toString();
			}
		});
	}

	@Override
	public DataResult<Tag> mergeToMap(Tag prefix, List<Pair<Tag, Tag>> entries) {
		if (!(prefix instanceof CompoundTag) && prefix != EndTag.INSTANCE) {
			return DataResult.error(() -> "Not a map: " + prefix, prefix);
		}
		CompoundTag result = prefix instanceof CompoundTag compound ? compound.copy() : new CompoundTag();
		for (Pair<Tag, Tag> entry : entries) {
			if (!(entry.getFirst() instanceof StringTag key)) {
				return DataResult.error(() -> "Key is not a string: " + entry.getFirst(), result);
			}
			result.put(key.value(), entry.getSecond());
		}
		return DataResult.success(result);
	}

	@Override
	public String toString() {
		return "NBT";
	}
}
