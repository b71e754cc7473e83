/*
 * Tests HierarchyLookup, which lists values registered for a class and its ancestors under one
 * root type, and PairHierarchyLookup, which keeps two roots and merges lists for a pair of
 * objects.
 */
package snownee.spacefold.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HierarchyLookupTest {
	@Test
	void lookupListsAncestorsFirstAndSeesLaterRegistrations() {
		HierarchyLookup<String> lookup = new HierarchyLookup<>(AbstractList.class);
		lookup.register(ArrayList.class, "array");
		assertEquals(List.of("array"), lookup.get(new ArrayList<>()));
		lookup.register(AbstractList.class, "base");
		lookup.register(ArrayList.class, "array again");
		// Registrations after an earlier get are seen; ancestors come first, then same-class
		// values in registration order.
		assertEquals(List.of("base", "array", "array again"), lookup.get(ArrayList.class));
		// A null object gives an empty list.
		assertEquals(List.of(), lookup.get((Object) null));
		assertThrows(IllegalArgumentException.class, () -> lookup.register(String.class, "not a list"));
	}

	@Test
	void pairLookupPrefersFirstAndMergesBoth() {
		PairHierarchyLookup<String> lookup = new PairHierarchyLookup<>(Number.class, CharSequence.class);
		lookup.register(Integer.class, "int");
		lookup.register(String.class, "string");
		assertEquals(List.of("int"), lookup.get(Integer.class));
		assertEquals(List.of("string"), lookup.get(String.class));
		assertEquals(List.of("int", "string"), lookup.getMerged(1, "a"));
		// 1.0 is a Double and nothing covers Double yet, so only the string half counts until
		// Number is registered.
		assertEquals(List.of("string"), lookup.getMerged(1.0, "a"));
		lookup.register(Number.class, "number");
		assertEquals(List.of("number", "string"), lookup.getMerged(1.0, "a"));
		assertThrows(IllegalArgumentException.class, () -> lookup.register(Object.class, "object"));
	}
}
