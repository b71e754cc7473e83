/*
 * Stores the per-world room state as saved data: two counters plus int-keyed maps of source
 * positions, room data and integer lists. The codec reads every field with a fallback of zero or
 * an empty map, so a tag without some fields still loads. RoomData is immutable, and each with*
 * method returns a copy that differs in one component.
 */
package snownee.spacefold.dim;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.saveddata.SavedData;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.util.Int2ObjectCodec;

public class PlanRooms extends SavedData {
	/**
	 * The fields are applied in the same order as the five-argument constructor's parameters. With
	 * orElse, a missing field becomes 0 or a new empty map instead of a decode failure.
	 */
	public static final Codec<PlanRooms> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("next_index").orElse(0).forGetter(r -> r.nextIndex),
			Int2ObjectCodec.of(GlobalPos.CODEC).fieldOf("sources").orElseGet(Int2ObjectOpenHashMap::new).forGetter(r -> r.sources),
			Int2ObjectCodec.of(RoomData.CODEC).fieldOf("rooms").orElseGet(Int2ObjectOpenHashMap::new).forGetter(r -> r.rooms),
			Codec.INT.fieldOf("next_snapshot_id").orElse(0).forGetter(r -> r.nextSnapshotId),
			Int2ObjectCodec.of(Codec.INT.listOf()).fieldOf("snapshots").orElseGet(Int2ObjectOpenHashMap::new).forGetter(r -> r.snapshots)
	).apply(i, PlanRooms::new));

	public final Int2ObjectMap<@Nullable GlobalPos> sources;
	public final Int2ObjectMap<PlanRooms.@Nullable RoomData> rooms;
	public final Int2ObjectMap<@Nullable List<Integer>> snapshots;
	public int nextIndex;
	public int nextSnapshotId;

	/**
	 * Produces the same state the codec yields for a tag that has none of the fields.
	 */
	public PlanRooms() {
		this(0, new Int2ObjectOpenHashMap<>(), new Int2ObjectOpenHashMap<>(), 0, new Int2ObjectOpenHashMap<>());
	}

	/**
	 * The maps are kept as passed in, so the caller and this object share one instance of each
	 * map.
	 */
	public PlanRooms(int nextIndex, Int2ObjectMap<@Nullable GlobalPos> sources, Int2ObjectMap<PlanRooms.@Nullable RoomData> rooms, int nextSnapshotId, Int2ObjectMap<@Nullable List<Integer>> snapshots) {
		this.nextIndex = nextIndex;
		this.sources = sources;
		this.rooms = rooms;
		this.nextSnapshotId = nextSnapshotId;
		this.snapshots = snapshots;
	}

	/**
	 * Creator, initiator and result may each be null. lastStart is a plain long.
	 */
	public record RoomData(
			@Nullable UUID creator,
			@Nullable UUID initiator,
			@Nullable SimulationResult result,
			long lastStart
	) {
		/**
		 * A null component is written as an absent field, and an absent field is read back as
		 * null, so null values round-trip. last_start defaults to 0.
		 */
		public static final Codec<RoomData> CODEC = RecordCodecBuilder.create(i -> i.group(
				UUIDUtil.CODEC.optionalFieldOf("creator").forGetter(r -> Optional.ofNullable(r.creator())),
				UUIDUtil.CODEC.optionalFieldOf("initiator").forGetter(r -> Optional.ofNullable(r.initiator())),
				SimulationResult.CODEC.optionalFieldOf("result").forGetter(r -> Optional.ofNullable(r.result())),
				Codec.LONG.optionalFieldOf("last_start", 0L).forGetter(PlanRooms.RoomData::lastStart)
		).apply(i, (creator, initiator, result, lastStart) -> new RoomData(creator.orElse(null), initiator.orElse(null), result.orElse(null), lastStart)));

		/**
		 * Records are immutable, so the returned copy must be put back into rooms for the change
		 * to persist. The other with* methods follow the same rule.
		 */
		public RoomData withCreator(@Nullable UUID creator) {
			return new RoomData(creator, initiator, result, lastStart);
		}

		public RoomData withInitiator(@Nullable UUID initiator) {
			return new RoomData(creator, initiator, result, lastStart);
		}

		public RoomData withResult(@Nullable SimulationResult result) {
			return new RoomData(creator, initiator, result, lastStart);
		}

		public RoomData withLastStart(long lastStart) {
			return new RoomData(creator, initiator, result, lastStart);
		}
	}
}
