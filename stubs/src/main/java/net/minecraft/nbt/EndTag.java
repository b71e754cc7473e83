// Stand-in for Minecraft's EndTag: the empty NBT value.
package net.minecraft.nbt;

public enum EndTag implements Tag {
	INSTANCE;

	@Override
	public Tag copy() {
		return this;
	}

	@Override
	public String toString() {
		return "END";
	}
}
