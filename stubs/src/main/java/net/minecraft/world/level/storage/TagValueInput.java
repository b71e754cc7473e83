// Stand-in for Minecraft's TagValueInput: a ValueInput that reads a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput implements ValueInput {
	private final ProblemReporter reporter;
	private final RegistryOps<Tag> ops;
	private final CompoundTag tag;

	private TagValueInput(ProblemReporter reporter, RegistryOps<Tag> ops, CompoundTag tag) {
		this.reporter = reporter;
		this.ops = ops;
		this.tag = tag;
	}

	public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
		return new TagValueInput(reporter, registries.createSerializationContext(NbtOps.INSTANCE), tag);
	}

	@Override
	public int getIntOr(String key, int fallback) {
		return tag.getIntOr(key, fallback);
	}

	@Override
	public long getLongOr(String key, long fallback) {
		return tag.getLongOr(key, fallback);
	}

	@Override
	public double getDoubleOr(String key, double fallback) {
		return tag.getDoubleOr(key, fallback);
	}

	@Override
	public boolean getBooleanOr(String key, boolean fallback) {
		return tag.getBooleanOr(key, fallback);
	}

	@Override
	public String getStringOr(String key, String fallback) {
		return tag.getStringOr(key, fallback);
	}

	@Override
	public <T> Optional<T> read(String key, Codec<T> codec) {
		Tag value = tag.get(key);
		return value == null ? Optional.empty() : codec.parse(ops, value).resultOrPartial(problem -> reporter.report(key + ": " + problem));
	}

	@Override
	public Optional<ValueInput> child(String key) {
		// The child shares this reporter, so its problems name only their own key; Minecraft's
		// TagValueInput gives a child a reporter extended with the child's field name.
		return tag.getCompound(key).map(child -> new TagValueInput(reporter, ops, child));
	}
}
