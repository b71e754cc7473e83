// Stand-in for Minecraft's CompoundTag: an NBT map from names to tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public final class CompoundTag implements Tag {
	/** Reads any format's map into NBT and writes NBT out into any format. */
	public static final Codec<CompoundTag> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
			Tag tag = NbtOps.convert(ops, input, NbtOps.INSTANCE);
			return tag instanceof CompoundTag compound ? DataResult.success(Pair.of(compound, ops.empty())) : DataResult.error(() -> "Not a compound tag: " + tag);
		}

		@Override
		public <T> DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
			return ops.mergeToPrimitive(prefix, NbtOps.convert(NbtOps.INSTANCE, input, ops));
		}
	};

	/**
	 * Entries keep insertion order here, while Minecraft's CompoundTag holds a HashMap with no set
	 * order, so keySet and the binary writer follow the order of the puts.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public @Nullable Tag get(String key) {
		return tags.get(key);
	}

	/**
	 * A null tag is stored here, unlike Minecraft, which throws on a null value.
	 */
	public Tag put(String key, Tag tag) {
		return tags.put(key, tag);
	}

	public void putInt(String key, int value) {
		tags.put(key, new IntTag(value));
	}

	public void putLong(String key, long value) {
		tags.put(key, new LongTag(value));
	}

	public void putDouble(String key, double value) {
		tags.put(key, new DoubleTag(value));
	}

	public void putBoolean(String key, boolean value) {
		tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
	}

	public void putString(String key, String value) {
		tags.put(key, new StringTag(value));
	}

	public int getIntOr(String key, int fallback) {
		return tags.get(key) instanceof NumericTag number ? number.box().intValue() : fallback;
	}

	public long getLongOr(String key, long fallback) {
		return tags.get(key) instanceof NumericTag number ? number.box().longValue() : fallback;
	}

	public double getDoubleOr(String key, double fallback) {
		return tags.get(key) instanceof NumericTag number ? number.box().doubleValue() : fallback;
	}

	public boolean getBooleanOr(String key, boolean fallback) {
		return tags.get(key) instanceof NumericTag number ? number.box().byteValue() != 0 : fallback;
	}

	public String getStringOr(String key, String fallback) {
		return tags.get(key) instanceof StringTag string ? string.value() : fallback;
	}

	public Optional<CompoundTag> getCompound(String key) {
		return tags.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
	}

	public boolean contains(String key) {
		return tags.containsKey(key);
	}

	public void remove(String key) {
		tags.remove(key);
	}

	public Set<String> keySet() {
		return tags.keySet();
	}

	public int size() {
		return tags.size();
	}

	public boolean isEmpty() {
		return tags.isEmpty();
	}

	@Override
	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CompoundTag other && tags.equals(other.tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("{");
		// Keys are written as they are, unlike Minecraft, which quotes a key that is not only
		// letters, digits and ._+-.
		tags.forEach((key, tag) -> builder.append(builder.length() > 1 ? "," : "").append(key).append(':').append(tag));
		return builder.append('}').toString();
	}
}
