/*
 * Tests two map codecs against NBT: int-keyed maps become compounds with decimal string keys and
 * keep their good entries when some keys are malformed, and object-to-double maps become ordered
 * lists of name/rate compounds.
 */
package snownee.spacefold.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMap;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class CodecsTest {
	private final Codec<Int2ObjectMap<String>> intMap = Int2ObjectCodec.of(Codec.STRING);

	@Test
	void int2ObjectRoundTripWritesDecimalKeys() {
		Int2ObjectMap<String> map = new Int2ObjectOpenHashMap<>();
		map.put(7, "seven");
		map.put(-3, "minus three");
		Tag encoded = intMap.encodeStart(NbtOps.INSTANCE, map).getOrThrow();
		// Key 7 becomes the compound key "7"; the negative key -3 must round-trip as well.
		assertEquals(new StringTag("seven"), ((CompoundTag) encoded).get("7"));
		assertEquals(map, intMap.parse(NbtOps.INSTANCE, encoded).getOrThrow());
	}

	@Test
	void int2ObjectKeepsGoodEntriesOfMalformedInput() {
		CompoundTag tag = new CompoundTag();
		tag.putString("2", "two");
		tag.putString("two", "bad key");
		// 2147483648 is one above Integer.MAX_VALUE, so it fails as a key although it is all
		// digits.
		tag.putString("2147483648", "out of range");
		var result = intMap.parse(NbtOps.INSTANCE, tag);
		assertTrue(result.isError());
		assertTrue(result.errorMessage().orElseThrow().contains("Not a valid integer key: 'two'"));
		assertTrue(result.errorMessage().orElseThrow().contains("2147483648"));
		// Both bad entries are dropped from the partial result, leaving only key 2.
		assertEquals(Map.of(2, "two"), result.resultOrPartial().orElseThrow());
	}

	@Test
	void object2DoubleKeepsOrderAndLastDuplicate() {
		Codec<Object2DoubleMap<String>> codec = Object2DoubleCodec.of(Codec.STRING, "name", "rate");
		Object2DoubleMap<String> map = new Object2DoubleLinkedOpenHashMap<>();
		map.put("b", 2);
		map.put("a", 1.5);
		Tag encoded = codec.encodeStart(NbtOps.INSTANCE, map).getOrThrow();
		// Entries follow insertion order, b before a, and the rate 2 is written as the NBT double
		// 2.0d.
		assertEquals("[{name:\"b\",rate:2.0d}, {name:\"a\",rate:1.5d}]", encoded.toString());
		assertEquals(List.of("b", "a"), List.copyOf(codec.parse(NbtOps.INSTANCE, encoded).getOrThrow().keySet()));

		ListTag duplicated = (ListTag) encoded.copy();
		CompoundTag again = new CompoundTag();
		again.putString("name", "b");
		again.putDouble("rate", 9);
		duplicated.add(again);
		// The appended second b, rate 9, overrides the first, rate 2: the last duplicate wins.
		assertEquals(9, codec.parse(NbtOps.INSTANCE, duplicated).getOrThrow().getDouble("b"));

		CompoundTag missingRate = new CompoundTag();
		missingRate.putString("name", "c");
		// An element without a rate fails the whole parse.
		assertTrue(codec.parse(NbtOps.INSTANCE, new ListTag(List.of(missingRate))).isError());
	}
}
