// Stand-in for Minecraft's SavedDataStorage: the server's saved data by id, read from
// data/NAMESPACE/PATH.dat under the world folder on first use and written back when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

public class SavedDataStorage {
	private final Path dataFolder;
	private final Map<Identifier, Entry<?>> cache = new LinkedHashMap<>();

	public SavedDataStorage(Path dataFolder) {
		this.dataFolder = dataFolder;
	}

	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		T data = get(type);
		if (data == null) {
			data = type.constructor().get();
			set(type, data);
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
		Entry<?> entry = cache.get(type.id());
		if (entry == null) {
			T loaded = read(type);
			if (loaded == null) {
				return null;
			}
			cache.put(type.id(), new Entry<>(type, loaded));
			return loaded;
		}
		return (T) entry.data();
	}

	public <T extends SavedData> void set(SavedDataType<T> type, T data) {
		cache.put(type.id(), new Entry<>(type, data));
		data.setDirty();
	}

	private Path file(Identifier id) {
		return dataFolder.resolve(id.getNamespace()).resolve(id.getPath() + ".dat");
	}

	private <T extends SavedData> @Nullable T read(SavedDataType<T> type) {
		Path file = file(type.id());
		if (!Files.exists(file)) {
			return null;
		}
		try {
			Tag data = NbtIo.readCompressed(file).get("data");
			// The dataFixType is never applied and no data version is read; Minecraft upgrades old
			// saved data before decoding it.
			return type.codec().parse(RegistryAccess.BUILT_IN.createSerializationContext(NbtOps.INSTANCE), data).getOrThrow();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes every dirty entry. */
	public void saveAndJoin() {
		// Writes the files one after another on this thread; Minecraft's saveAndJoin saves in the
		// background and waits for it.
		cache.values().forEach(this::write);
	}

	private <T extends SavedData> void write(Entry<T> entry) {
		if (!entry.data().isDirty()) {
			return;
		}
		CompoundTag tag = new CompoundTag();
		tag.put("data", entry.type().codec().encodeStart(RegistryAccess.BUILT_IN.createSerializationContext(NbtOps.INSTANCE), entry.data()).getOrThrow());
		Path file = file(entry.type().id());
		try {
			Files.createDirectories(file.getParent());
			NbtIo.writeCompressed(tag, file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		entry.data().setDirty(false);
	}

	private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
	}
}
