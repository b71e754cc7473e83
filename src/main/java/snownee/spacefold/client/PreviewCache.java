package snownee.spacefold.client;

import it.unimi.dsi.fastutil.ints.Int2FloatMap;
import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.config.KiwiConfigManager;
import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.dim.RoomSnapshot;
import snownee.spacefold.network.CSnapshotRequestPacket;

/// Client-side cache that turns `snapshotId`s from server packets into renderable [RoomSnapshot]s.
public final class PreviewCache {
	/// Fallback yaw when none was recorded for a snapshot.
	public static final float DEFAULT_YAW = 45f;

	/**
	 * Linked map, so trim() evicts from the front in insertion order.
	 */
	private static final Int2ObjectLinkedOpenHashMap<@Nullable RoomSnapshot> snapshots = new Int2ObjectLinkedOpenHashMap<>();
	/**
	 * Ids with a request in flight; blocks duplicate requests while polling.
	 */
	private static final IntSet pendingSnapshots = new IntOpenHashSet();

	/// Last-seen raw blob and its parse, so the hot per-frame `getYaw` path doesn't reparse per entry.
	private static String snapshotYaws = "";
	private static Int2FloatMap parsedYaws = new Int2FloatOpenHashMap();
	/// Rebuild trigger for the cached preview scene: bumps on clear and when a preview
	/// snapshot is added, evicted, or invalidated.
	private static int version;
	/// Bumps on clear and on any snapshot add, evict, or invalidate.
	private static int structureVersion;

	private PreviewCache() {
	}

	public static int version() {
		return version;
	}

	public static int structureVersion() {
		return structureVersion;
	}

	/// Drops everything.
	public static void clear() {
		snapshots.clear();
		pendingSnapshots.clear();
		++version;
		++structureVersion;
	}

	/// Returns a cached snapshot, requesting one from the server on a miss. `null` while the
	/// first request is in flight, so the caller keeps polling.
	public static @Nullable RoomSnapshot getSnapshot(int id) {
		// Negative ids mean "no snapshot" (tooltips use -1) and never reach the server.
		if (id < 0) {
			return null;
		}
		var snapshot = snapshots.get(id);
		// add() is false while pending, so each id is requested once until accept, invalidate or
		// clear.
		if (snapshot == null && pendingSnapshots.add(id)) {
			KPacketSender.sendToServer(new CSnapshotRequestPacket(id));
		}
		return snapshot;
	}

	/// Stores `snapshot`, then trims the oldest entries past [SpaceFoldClientConfig#previewCacheLimit].
	/// A `null` snapshot only clears the pending slot, so the next `getSnapshot` call can retry.
	public static void accept(int id, @Nullable RoomSnapshot snapshot) {
		// Cleared before the null check, so a failed reply lets the next poll retry.
		pendingSnapshots.remove(id);
		if (snapshot == null) {
			return;
		}
		snapshots.put(id, snapshot);
		++structureVersion;
		// version only tracks preview ids; structureVersion tracks every change.
		if (RoomSnapshot.isPreviewId(id)) {
			++version;
		}
		trim();
	}

	private static void trim() {
		// The limit is read each time; a lowered limit evicts several entries, and a limit of 0 or
		// less empties the cache.
		while (snapshots.size() > SpaceFoldClientConfig.previewCacheLimit) {
			int evicted = snapshots.firstIntKey();
			snapshots.removeFirst();
			++structureVersion;
			if (RoomSnapshot.isPreviewId(evicted)) {
				++version;
			}
		}
	}

	/// Drops one cached snapshot so the next `getSnapshot` call re-requests it from the server.
	public static void invalidate(int id) {
		snapshots.remove(id);
		pendingSnapshots.remove(id);
		++structureVersion;
		if (RoomSnapshot.isPreviewId(id)) {
			++version;
		}
	}

	/// Stored yaw for a snapshot, or [#DEFAULT_YAW] if none was ever recorded.
	public static float getYaw(int snapshotId) {
		return parsedYaws().getOrDefault(snapshotId, DEFAULT_YAW);
	}

	/// Records the yaw for a snapshot and persists it to the client config.
	public static void setYaw(int snapshotId, float yaw) {
		// Goes through parsedYaws() so an edited config string is reparsed before this change is
		// layered on top.
		parsedYaws().put(snapshotId, Mth.wrapDegrees(yaw));
		SpaceFoldClientConfig.snapshotYaws = encodeYaws(parsedYaws);
		KiwiConfigManager.getHandler(SpaceFoldClientConfig.class).save();
	}

	private static Int2FloatMap parsedYaws() {
		var raw = SpaceFoldClientConfig.snapshotYaws;
		// Reparses only when the config string differs from the last one seen.
		if (!Objects.equals(raw, snapshotYaws)) {
			snapshotYaws = raw;
			parsedYaws = decodeYaws(raw);
		}
		return parsedYaws;
	}

	private static Int2FloatMap decodeYaws(String raw) {
		Int2FloatMap map = new Int2FloatOpenHashMap();
		for (var token : raw.split(";")) {
			int eq = token.indexOf('=');
			// Skips tokens with no '=' or an empty key, including the single empty token of an
			// empty string.
			if (eq > 0) {
				map.put(Integer.parseInt(token.substring(0, eq)), Float.parseFloat(token.substring(eq + 1)));
			}
		}
		return map;
	}

	private static String encodeYaws(Int2FloatMap map) {
		int[] keys = map.keySet().toIntArray();
		Arrays.sort(keys);
		var sb = new StringBuilder();
		for (int key : keys) {
			if (!sb.isEmpty()) {
				sb.append(';');
			}
			// Sorted keys and one decimal in English locale (always '.'), e.g. "3=-135.0;7=45.0",
			// so decodeYaws can parse it back.
			sb.append(key).append('=').append(String.format(Locale.ENGLISH, "%.1f", map.get(key)));
		}
		return sb.toString();
	}
}
