// Stand-in for Minecraft's NbtIo: NBT in binary, one type byte before each tag's payload, and gzipped files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
	private NbtIo() {
	}

	public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
			write(tag, output);
		}
	}

	public static CompoundTag readCompressed(Path path) throws IOException {
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
			return read(input);
		}
	}

	public static void write(CompoundTag tag, DataOutput output) throws IOException {
		writeAnyTag(tag, output);
	}

	public static CompoundTag read(DataInput input) throws IOException {
		if (readAnyTag(input) instanceof CompoundTag compound) {
			return compound;
		}
		throw new IOException("Root tag must be a compound tag");
	}

	// Type bytes as in the game's format: 0 end, 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string,
	// 9 list, 10 compound, 11 int array. Lists and compounds start with their size; every element
	// carries its own type byte.
	public static void writeAnyTag(Tag tag, DataOutput output) throws IOException {
		// The layout is not the game's: there a root carries a name after its type byte, a list
		// stores one element type and its size and then untyped elements, and a compound has no
		// size but named typed entries closed by an end byte.
		switch (tag) {
			case EndTag end -> output.writeByte(0);
			case ByteTag t -> {
				output.writeByte(1);
				output.writeByte(t.value());
			}
			case IntTag t -> {
				output.writeByte(3);
				output.writeInt(t.value());
			}
			case LongTag t -> {
				output.writeByte(4);
				output.writeLong(t.value());
			}
			case FloatTag t -> {
				output.writeByte(5);
				output.writeFloat(t.value());
			}
			case DoubleTag t -> {
				output.writeByte(6);
				output.writeDouble(t.value());
			}
			case StringTag t -> {
				output.writeByte(8);
				output.writeUTF(t.value());
			}
			case ListTag t -> {
				output.writeByte(9);
				output.writeInt(t.size());
				for (int i = 0; i < t.size(); i++) {
					writeAnyTag(t.get(i), output);
				}
			}
			case CompoundTag t -> {
				output.writeByte(10);
				output.writeInt(t.size());
				for (String key : t.keySet()) {
					output.writeUTF(key);
					writeAnyTag(t.get(key), output);
				}
			}
			case IntArrayTag t -> {
				int[] values = t.getAsIntArray();
				output.writeByte(11);
				output.writeInt(values.length);
				for (int value : values) {
					output.writeInt(value);
				}
			}
			default -> throw new IOException("Cannot write tag " + tag);
		}
	}

	public static Tag readAnyTag(DataInput input) throws IOException {
		byte type = input.readByte();
		return switch (type) {
			case 0 -> EndTag.INSTANCE;
			case 1 -> new ByteTag(input.readByte());
			case 3 -> new IntTag(input.readInt());
			case 4 -> new LongTag(input.readLong());
			case 5 -> new FloatTag(input.readFloat());
			case 6 -> new DoubleTag(input.readDouble());
			case 8 -> new StringTag(input.readUTF());
			case 9 -> {
				int size = input.readInt();
				ListTag list = new ListTag();
				for (int i = 0; i < size; i++) {
					list.add(readAnyTag(input));
				}
				yield list;
			}
			case 10 -> {
				int size = input.readInt();
				CompoundTag compound = new CompoundTag();
				for (int i = 0; i < size; i++) {
					String key = input.readUTF();
					compound.put(key, readAnyTag(input));
				}
				yield compound;
			}
			case 11 -> {
				int[] values = new int[input.readInt()];
				for (int i = 0; i < values.length; i++) {
					values[i] = input.readInt();
				}
				yield new IntArrayTag(values);
			}
			// Types 2, 7 and 12 (short, byte array and long array), which Minecraft reads, fail
			// here.
			default -> throw new IOException("Unknown tag type " + type);
		};
	}
}
