// Stand-in for Minecraft's IntArrayTag: an NBT array of ints.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
	/**
	 * The array is copied on the way in and out, unlike Minecraft, which shares it.
	 */
	private final int[] values;

	public IntArrayTag(int[] values) {
		this.values = values.clone();
	}

	public int[] getAsIntArray() {
		return values.clone();
	}

	@Override
	public Tag copy() {
		return new IntArrayTag(values);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IntArrayTag other && Arrays.equals(values, other.values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return "[I;" + String.join(",", Arrays.stream(values).mapToObj(Integer::toString).toList()) + "]";
	}
}
