// Stand-in for Minecraft's ListTag: an NBT list.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class ListTag implements Tag {
	private final List<Tag> values = new ArrayList<>();

	public ListTag() {
	}

	public ListTag(List<Tag> values) {
		this.values.addAll(values);
	}

	public void add(Tag tag) {
		values.add(tag);
	}

	public Tag get(int index) {
		return values.get(index);
	}

	public int size() {
		return values.size();
	}

	public Stream<Tag> stream() {
		return values.stream();
	}

	@Override
	public ListTag copy() {
		return new ListTag(values.stream().map(Tag::copy).toList());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ListTag other && values.equals(other.values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		// Elements are separated by ", " here, where Minecraft's text form uses a bare comma.
		return values.toString();
	}
}
