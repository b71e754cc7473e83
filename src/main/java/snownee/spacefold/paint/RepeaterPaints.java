package snownee.spacefold.paint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/**
 * Paint spread across a repeater's six faces: at most one {@link FacePaint} per face,
 * with faces not in the map carrying no paint.
 */
public record RepeaterPaints(Map<Direction, FacePaint> paints) {
	public static final RepeaterPaints EMPTY = new RepeaterPaints(Map.of());

	public static final Codec<RepeaterPaints> CODEC = Entry.CODEC.listOf().xmap(
			RepeaterPaints::fromEntries, RepeaterPaints::toEntries);

	public RepeaterPaints {
		// The copy is immutable and rejects null faces or paints, so set works on a fresh copy.
		paints = Map.copyOf(paints);
	}

	public static RepeaterPaints of(Map<Direction, FacePaint> paints) {
		// Empty maps collapse to the shared EMPTY instance.
		return paints.isEmpty() ? EMPTY : new RepeaterPaints(paints);
	}

	public boolean isEmpty() {
		return this.paints.isEmpty();
	}

	public int size() {
		return this.paints.size();
	}

	@Nullable
	public FacePaint get(Direction face) {
		return this.paints.get(face);
	}

	public Iterable<Map.Entry<Direction, FacePaint>> entries() {
		return this.paints.entrySet();
	}

	/** A copy with {@code face} set to {@code paint}, or with that face cleared if null. */
	public RepeaterPaints set(Direction face, @Nullable FacePaint paint) {
		Map<Direction, FacePaint> result = new HashMap<>(this.paints);
		if (paint == null) {
			result.remove(face);
		} else {
			result.put(face, paint);
		}
		return of(result);
	}

	/** Compact wire form: one entry per distinct paint with the faces it covers. */
	private record Entry(List<Direction> faces, FacePaint paint) {
		static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
				Direction.CODEC.listOf().fieldOf("faces").forGetter(Entry::faces),
				FacePaint.CODEC.fieldOf("paint").forGetter(Entry::paint)
		).apply(instance, Entry::new));
	}

	private static RepeaterPaints fromEntries(List<Entry> entries) {
		// A face listed in several entries takes the paint of the last one.
		Map<Direction, FacePaint> result = new EnumMap<>(Direction.class);
		for (Entry entry : entries) {
			for (Direction face : entry.faces()) {
				result.put(face, entry.paint());
			}
		}
		return of(result);
	}

	private static List<Entry> toEntries(RepeaterPaints paints) {
		// No paint encodes as an empty list.
		if (paints.isEmpty()) {
			return List.of();
		}
		Map<FacePaint, List<Direction>> grouped = new LinkedHashMap<>();
		// Walking Direction.values() fixes the encoded order regardless of map order. Grouping
		// uses FacePaint's content equality, so one picture on UP and EAST encodes once with faces
		// [UP, EAST].
		for (Direction face : Direction.values()) {
			FacePaint paint = paints.get(face);
			if (paint != null) {
				grouped.computeIfAbsent(paint, key -> new ArrayList<>()).add(face);
			}
		}
		List<Entry> entries = new ArrayList<>(grouped.size());
		grouped.forEach((paint, faces) -> entries.add(new Entry(List.copyOf(faces), paint)));
		return entries;
	}
}
