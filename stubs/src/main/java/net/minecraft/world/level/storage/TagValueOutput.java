// Stand-in for Minecraft's TagValueOutput: a ValueOutput that builds a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput implements ValueOutput {
	private final ProblemReporter reporter;
	private final RegistryOps<Tag> ops;
	private final CompoundTag tag;

	private TagValueOutput(ProblemReporter reporter, RegistryOps<Tag> ops, CompoundTag tag) {
		this.reporter = reporter;
		this.ops = ops;
		this.tag = tag;
	}

	public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
		return new TagValueOutput(reporter, registries.createSerializationContext(NbtOps.INSTANCE), new CompoundTag());
	}

	@Override
	public void putInt(String key, int value) {
		tag.putInt(key, value);
	}

	@Override
	public void putLong(String key, long value) {
		tag.putLong(key, value);
	}

	@Override
	public void putDouble(String key, double value) {
		tag.putDouble(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		tag.putBoolean(key, value);
	}

	@Override
	public void putString(String key, String value) {
		tag.putString(key, value);
	}

	@Override
	public <T> void store(String key, Codec<T> codec, T value) {
		codec.encodeStart(ops, value).resultOrPartial(problem -> reporter.report(key + ": " + problem)).ifPresent(encoded -> tag.put(key, encoded));
	}

	@Override
	public ValueOutput child(String key) {
		CompoundTag child = new CompoundTag();
		tag.put(key, child);
		// The child shares this reporter, so its problems name only their own key; Minecraft's
		// TagValueOutput gives a child a reporter extended with that field name.
		return new TagValueOutput(reporter, ops, child);
	}

	public CompoundTag buildResult() {
		return tag;
	}
}
