// Stand-in for Minecraft's TypedEntityData: saved block entity (or entity) data with its type, as an
// item carries it.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.nbt.CompoundTag;

/**
 * Holds a type with its own copy of the tag, stripped of "id", and hands out further copies.
 * Equality compares both. The codec writes them as the fields "id" and "data".
 */
public final class TypedEntityData<T> {
	private final T type;
	private final CompoundTag tag;

	private TypedEntityData(T type, CompoundTag tag) {
		this.type = type;
		this.tag = tag.copy();
		this.tag.remove("id");
	}

	public static <T> TypedEntityData<T> of(T type, CompoundTag tag) {
		return new TypedEntityData<>(type, tag);
	}

	public static <T> Codec<TypedEntityData<T>> codec(Codec<T> typeCodec) {
		return RecordCodecBuilder.create(i -> i.group(
				typeCodec.fieldOf("id").forGetter(TypedEntityData::type),
				CompoundTag.CODEC.fieldOf("data").forGetter(data -> data.tag)
		).apply(i, TypedEntityData::new));
	}

	public T type() {
		return type;
	}

	public CompoundTag copyTagWithoutId() {
		return tag.copy();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TypedEntityData<?> other && type.equals(other.type) && tag.equals(other.tag);
	}

	@Override
	public int hashCode() {
		return type.hashCode() * 31 + tag.hashCode();
	}
}
