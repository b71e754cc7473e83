/*
 * Runs timed simulations of rooms in the simulation dimension. It tallies the committed item,
 * fluid and energy transfers into and out of each room across warmup, counted and trailing phases,
 * and streams rate packets to watching players. At the end it builds a SimulationResult, moves the
 * room's players out and clears the room. `init` registers the tick handler. `start` opens a
 * Session in the shared ACTIVE map, the record methods add to its live counters, and
 * `onServerTick` advances phases and ends sessions. Phase changes happen lazily, through
 * `advancePhases`, on whichever tick, transfer or packet comes first after a boundary.
 */
package snownee.spacefold.dim;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.ObjIntConsumer;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.block.InterfaceBlock;
import snownee.spacefold.block.SimulationRedstoneBlock;
import snownee.spacefold.block.entity.RepeaterBlockEntity;
import snownee.spacefold.network.SSimulationRatesPacket;
import snownee.spacefold.util.SpaceFoldUtil;

public final class SimulationManager {
	/**
	 * Chunk ticket radius around the room origin's chunk in the Plan and Simulate levels, also
	 * added to the configured radius for the source chunk ticket.
	 */
	private static final int ENTITY_TICKING_RADIUS = 2;
	/**
	 * Rate packets go out on every 10th counted server tick, that is twice a second at 20 ticks
	 * per second.
	 */
	private static final int UPDATE_INTERVAL = 10;
	/**
	 * Maximum number of lines in one packet section, with the energy line counted when energy is
	 * shown.
	 */
	private static final int SECTION_LINES = 5;
	/**
	 * Warmup and trailing each take a quarter of the session, so a 2400-tick session has 600
	 * warmup ticks, 1200 counted ticks and 600 trailing ticks.
	 */
	private static final double WARMUP_FRACTION = 0.25;
	private static final double TRAILING_FRACTION = 0.25;
	/**
	 * Keyed by room id; `start` replaces any existing entry, so each room has at most one running
	 * session.
	 */
	private static final Int2ObjectMap<Session> ACTIVE = new Int2ObjectOpenHashMap<>();

	/**
	 * Counts only ticks on which `onServerTick` got past its early returns, so it pauses while no
	 * session is active.
	 */
	private static long serverTicks;
	/**
	 * Changed only by `advanceGameTime` and `reset`; it is separate from the level game time that
	 * sessions use for their timing.
	 */
	private static long simTime;

	/**
	 * Nonzero only while a `withCopyTriggerOffset` action runs.
	 */
	private static long copyTriggerOffset;

	private SimulationManager() {
	}

	public static void init() {
		ServerTickEvents.END_SERVER_TICK.register(SimulationManager::onServerTick);
		// The fields are static, so without this reset the sessions and counters would carry over
		// into the next server started in the same JVM.
		ServerLifecycleEvents.SERVER_STOPPED.register(_ -> reset());
	}

	public static void reset() {
		ACTIVE.clear();
		serverTicks = 0;
		simTime = 0;
		copyTriggerOffset = 0;
	}

	public static long gameTime() {
		return simTime;
	}

	public static void advanceGameTime() {
		simTime += 1;
	}

	public static long copyTriggerOffset() {
		return copyTriggerOffset;
	}

	/**
	 * The offset is restored to 0 rather than to its earlier value, so after a nested call
	 * returns, the rest of the outer action sees 0.
	 */
	public static void withCopyTriggerOffset(long offset, Runnable action) {
		copyTriggerOffset = offset;
		try {
			action.run();
		} finally {
			copyTriggerOffset = 0;
		}
	}

	/**
	 * Clamped to at least 1 so that a zero or negative config value still yields a session of the
	 * configured duration.
	 */
	private static int tickMultiplier() {
		return Math.max(1, SpaceFoldConfig.simulationTickMultiplier);
	}

	public static RoomStatus roomStatus(ServerLevel level, int room) {
		if (ACTIVE.containsKey(room))
			return RoomStatus.RUNNING;
		// A running session takes precedence; the cooldown is checked only for rooms without one.
		return cooldownRemainingSeconds(level, room) > 0 ? RoomStatus.COOLDOWN : RoomStatus.READY;
	}

	/**
	 * `lastStart` holds wall-clock milliseconds written by `start`, and 0 or less means the room
	 * was never started. The result rounds up: with a 60 s cooldown and 59001 ms elapsed, 999 ms
	 * remain and (999+999)/1000 gives 1 second.
	 */
	public static int cooldownRemainingSeconds(ServerLevel level, int room) {
		long last = RoomManager.lastStart(level, room);
		if (last <= 0)
			return 0;
		long remaining = SpaceFoldConfig.simulationCooldown * 1000L - (System.currentTimeMillis() - last);
		return remaining <= 0 ? 0 : (int) ((remaining + 999) / 1000);
	}

	/**
	 * Stores the wall-clock start for the cooldown and clears the old result. It captures the
	 * materials and a snapshot now so `end` can compare against them. The duration is seconds × 20
	 * × multiplier: 60 s at multiplier 2 gives 2400 ticks. A replaced session's chunk tickets are
	 * released before the new ones are added, and its counters are dropped.
	 */
	public static void start(ServerLevel level, int room, @Nullable ResourceKey<Level> sourceDim, @Nullable BlockPos sourcePos) {
		RoomManager.setLastStart(level, room, System.currentTimeMillis());
		RoomManager.clearSimulationResult(level, room);
		long now = level.getGameTime();
		Session session = new Session(
				level,
				room,
				now,
				now + SpaceFoldConfig.simulationDuration * 20L * tickMultiplier(),
				materials(level, room),
				RoomManager.captureSnapshot(level, room),
				sourceDim,
				sourcePos,
				collectInterfaces(level, room),
				new Resources(),
				new Resources(),
				new Warmup(),
				new Counted());
		Session previous = ACTIVE.put(room, session);
		if (previous != null) {
			setChunksLoaded(level.getServer(), previous, false);
		}
		setChunksLoaded(level.getServer(), session, true);
	}

	public static boolean hasActive() {
		return !ACTIVE.isEmpty();
	}

	public static int activeRoomAt(ServerLevel level, BlockPos pos) {
		int room = RoomManager.roomAt(level, pos);
		// Returns -1 unless the room at pos has an active session.
		return ACTIVE.containsKey(room) ? room : -1;
	}

	public static void recordItem(int room, ItemVariant resource, long amount, TransactionContext transaction) {
		// The session is looked up when the call is made, not when the transaction closes.
		Session session = ACTIVE.get(room);
		// The amount counts only when every transaction it was made in commits, so aborted or
		// simulated transfers leave the totals unchanged.
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				// Phases are advanced before adding the amount. An amount that arrives just after
				// the warmup boundary therefore lands in the fresh counted totals instead of being
				// folded into the warmup rate and then reset.
				advancePhases(session);
				session.inputs().items.mergeLong(resource, amount, Long::sum);
			}
		});
	}

	/**
	 * Same commit-only pattern as `recordItem`, here for fluids.
	 */
	public static void recordFluid(int room, FluidVariant resource, long amount, TransactionContext transaction) {
		Session session = ACTIVE.get(room);
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				advancePhases(session);
				session.inputs().fluids.mergeLong(resource, amount, Long::sum);
			}
		});
	}

	/**
	 * Energy has no variant, so committed amounts are added to a single running total.
	 */
	public static void recordEnergy(int room, long amount, TransactionContext transaction) {
		Session session = ACTIVE.get(room);
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				advancePhases(session);
				session.inputs().energy += amount;
			}
		});
	}

	/**
	 * The output recorders mirror the input ones but fill the session's output counters.
	 */
	public static void recordOutputItem(int room, ItemVariant resource, long amount, TransactionContext transaction) {
		Session session = ACTIVE.get(room);
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				advancePhases(session);
				session.outputs().items.mergeLong(resource, amount, Long::sum);
			}
		});
	}

	public static void recordOutputFluid(int room, FluidVariant resource, long amount, TransactionContext transaction) {
		Session session = ACTIVE.get(room);
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				advancePhases(session);
				session.outputs().fluids.mergeLong(resource, amount, Long::sum);
			}
		});
	}

	public static void recordOutputEnergy(int room, long amount, TransactionContext transaction) {
		Session session = ACTIVE.get(room);
		SpaceFoldUtil.onClose(transaction, result -> {
			if (result.wasCommitted()) {
				advancePhases(session);
				session.outputs().energy += amount;
			}
		});
	}

	/**
	 * True strictly after the warmup ticks have passed. With start 1000 and 600 warmup ticks,
	 * counting begins at game time 1601.
	 */
	private static boolean counting(Session session) {
		return session.level().getGameTime() - session.startTime() > warmupTicks(session);
	}

	/**
	 * Inclusive of the boundary. With end 3400 and 600 trailing ticks, trailing begins at game
	 * time 3400 − 600 = 2800.
	 */
	private static boolean trailing(Session session) {
		return session.level().getGameTime() >= session.endTime() - trailingTicks(session);
	}

	private static void advancePhases(Session session) {
		// Warmup must close before counted. If both boundaries have passed at once, the warmup
		// reset runs first and the counted snapshot then takes whatever was recorded since.
		ensureWarmup(session);
		ensureCounted(session);
	}

	/**
	 * Warmup totals become per-second rates over the full nominal warmup length, not the actual
	 * elapsed time; 90 items over 600 ticks (30 s) give 3/s. The live counters are then zeroed so
	 * the counted phase starts fresh. When the warmup rounds to 0 ticks (sessions under 4 ticks),
	 * the rates stay EMPTY.
	 */
	private static void ensureWarmup(Session session) {
		Warmup warmup = session.warmup();
		if (warmup.done || !counting(session))
			return;
		warmup.done = true;
		double seconds = warmupTicks(session) / 20.0;
		if (seconds > 0) {
			warmup.inputs = rateSet(session.inputs(), seconds);
			warmup.outputs = rateSet(session.outputs(), seconds);
		}
		session.inputs().reset();
		session.outputs().reset();
		setRedstones(session, true);
	}

	/**
	 * The totals are copied because the live Resources are reset right after and go on collecting
	 * trailing-phase transfers, which must not change the counted snapshot.
	 */
	private static void ensureCounted(Session session) {
		Counted counted = session.counted();
		if (counted.done || !trailing(session))
			return;
		counted.done = true;
		counted.inputs = session.inputs().copy();
		counted.outputs = session.outputs().copy();
		session.inputs().reset();
		session.outputs().reset();
		setRedstones(session, false);
	}

	/**
	 * Looks up POI records centred on the room middle within a distance of one room size, keeping
	 * only positions inside the room cube. It writes only blocks that are still the simulation
	 * redstone block and whose POWERED value differs, so unchanged blocks cause no updates.
	 */
	private static void setRedstones(Session session, boolean powered) {
		ServerLevel level = session.level();
		BlockPos origin = RoomManager.roomOrigin(session.room());
		int size = SpaceFoldConfig.roomSize;
		BlockPos center = origin.offset(size / 2, size / 2, size / 2);
		Predicate<Holder<PoiType>> predicate = holder -> CoreModule.SIMULATION_REDSTONE_POI.is(holder.value());
		Block block = CoreModule.SIMULATION_REDSTONE.get();
		level.getPoiManager().findAll(predicate, pos -> insideRoom(origin, pos, size), center, size, PoiManager.Occupancy.ANY)
				.forEach(pos -> {
					BlockState state = level.getBlockState(pos);
					if (state.is(block) && state.getValue(SimulationRedstoneBlock.POWERED) != powered) {
						level.setBlock(pos, state.setValue(SimulationRedstoneBlock.POWERED, powered), Block.UPDATE_ALL);
					}
				});
	}

	/**
	 * Half-open bounds: with size 9, local coordinates 0 to 8 on each axis are inside.
	 */
	private static boolean insideRoom(BlockPos origin, BlockPos pos, int size) {
		int lx = pos.getX() - origin.getX();
		int ly = pos.getY() - origin.getY();
		int lz = pos.getZ() - origin.getZ();
		return lx >= 0 && lx < size && ly >= 0 && ly < size && lz >= 0 && lz < size;
	}

	private static long warmupTicks(Session session) {
		// The cast truncates, so a 2402-tick session gives 600.5, which becomes 600.
		return (long) ((session.endTime() - session.startTime()) * WARMUP_FRACTION);
	}

	private static long trailingTicks(Session session) {
		return (long) ((session.endTime() - session.startTime()) * TRAILING_FRACTION);
	}

	private static long countedTicks(Session session) {
		// The counted window takes whatever rounding leaves over: 2402 ticks give 600 + 600 warmup
		// and trailing and 1202 counted.
		return session.endTime() - session.startTime() - warmupTicks(session) - trailingTicks(session);
	}

	private static double countedSeconds(Session session) {
		return countedTicks(session) / 20.0;
	}

	/**
	 * Returns the interface position recorded for the given side of the session whose source block
	 * is at dim and pos. It returns null when no session matches or the room has no interface
	 * facing that way. If several sessions share a source, the first one in map iteration order
	 * wins.
	 */
	public static @Nullable BlockPos interfaceTarget(ResourceKey<Level> dim, BlockPos pos, Direction side) {
		for (Session session : ACTIVE.values()) {
			if (Objects.equals(pos, session.sourcePos()) && Objects.equals(dim, session.sourceDim())) {
				return session.targets()[side.ordinal()];
			}
		}
		return null;
	}

	/**
	 * Scans the whole cube, shell included. Each interface is stored under the opposite of its
	 * FACING, so one facing north fills the south slot. A later interface in scan order overwrites
	 * an earlier one in the same slot.
	 */
	private static BlockPos[] collectInterfaces(ServerLevel level, int room) {
		BlockPos origin = RoomManager.roomOrigin(room);
		BlockPos[] targets = new BlockPos[6];
		for (int dx = 0; dx < SpaceFoldConfig.roomSize; dx++) {
			for (int dy = 0; dy < SpaceFoldConfig.roomSize; dy++) {
				for (int dz = 0; dz < SpaceFoldConfig.roomSize; dz++) {
					BlockPos at = origin.offset(dx, dy, dz);
					BlockState state = level.getBlockState(at);
					if (state.getBlock() instanceof InterfaceBlock) {
						targets[state.getValue(InterfaceBlock.FACING).getOpposite().ordinal()] = at.immutable();
					}
				}
			}
		}
		return targets;
	}

	private static void onServerTick(MinecraftServer server) {
		if (ACTIVE.isEmpty())
			return;
		// Every session is timed against the Simulate level's game time, including sessions that
		// were started with a different level.
		ServerLevel level = server.getLevel(Simulate.DIMENSION);
		if (level == null)
			return;
		long now = level.getGameTime();
		Iterator<Int2ObjectMap.Entry<Session>> iterator = ACTIVE.int2ObjectEntrySet().iterator();
		while (iterator.hasNext()) {
			Int2ObjectMap.Entry<Session> entry = iterator.next();
			int room = entry.getIntKey();
			Session session = entry.getValue();
			// Advancing here makes phase changes and redstone toggles happen on time even in rooms
			// where no transfers occur.
			advancePhases(session);
			if (now >= session.endTime()) {
				// The iterator's own remove is used so the entry can be dropped while the map is
				// being iterated. Ended sessions are gone before the broadcast below, so they get
				// only the final packet sent by `end`.
				iterator.remove();
				end(server, level, room, session);
			}
		}
		serverTicks += 1;
		if (serverTicks % UPDATE_INTERVAL == 0) {
			broadcast(server, level, now);
		}
	}

	private static void broadcast(MinecraftServer server, ServerLevel level, long now) {
		for (var active : ACTIVE.int2ObjectEntrySet()) {
			int room = active.getIntKey();
			Session session = active.getValue();
			send(server, level, session, room, packet(session, now));
		}
	}

	/**
	 * Sends to players in the simulation level whose current room is this one, and to players in
	 * the source dimension whose view hits the source block. The second group is skipped when the
	 * session has no source or its level is not loaded.
	 */
	private static void send(MinecraftServer server, ServerLevel level, Session session, int room,
			SSimulationRatesPacket packet) {
		for (ServerPlayer player : level.players()) {
			if (RoomManager.currentRoom(level, player) == room) {
				KPacketSender.send(packet, player);
			}
		}
		ResourceKey<Level> dim = session.sourceDim();
		BlockPos pos = session.sourcePos();
		if (dim == null || pos == null)
			return;
		ServerLevel source = server.getLevel(dim);
		if (source == null)
			return;
		for (ServerPlayer player : source.players()) {
			if (isLookingAt(source, player, pos)) {
				KPacketSender.send(packet, player);
			}
		}
	}

	// Whether the player's crosshair ray, within interaction range, hits the given block.
	private static boolean isLookingAt(ServerLevel level, ServerPlayer player, BlockPos pos) {
		Vec3 from = player.getEyePosition();
		// The ray runs from the eyes along the view direction, as far as the player's block
		// interaction range. It tests against block outline shapes and ignores fluids.
		Vec3 to = from.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
		BlockHitResult hit = level.clip(new ClipContext(
				from,
				to,
				ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE,
				player));
		return hit.getType() == HitResult.Type.BLOCK && hit.getBlockPos().equals(pos);
	}

	/**
	 * Progress is a rounded percentage, 100 when the total is 0 or less. During warmup the rates
	 * are live totals over elapsed seconds. Once counted is done, the frozen counted totals are
	 * divided by the counted duration. In between, the warmup rate blends into the live rate. With
	 * 2400 total ticks and 1200 remaining, elapsed is 60 s, warmup 30 s and counted 60 s, so p =
	 * 30/60 = 0.5 and progress is 50.
	 */
	private static SSimulationRatesPacket packet(Session session, long now) {
		// Advancing first makes the branch choice below match the current phase.
		advancePhases(session);
		int total = (int) (session.endTime() - session.startTime());
		int remaining = (int) Math.max(0, session.endTime() - now);
		int progress = total <= 0 ? 100 : (int) Math.round((total - remaining) * 100.0 / total);
		double elapsed = (total - remaining) / 20.0;
		double warmupSeconds = warmupTicks(session) / 20.0;
		if (elapsed <= warmupSeconds) {
			return new SSimulationRatesPacket(progress, section(session.inputs(), elapsed), section(session.outputs(), elapsed));
		}
		double countedDuration = countedTicks(session) / 20.0;
		Counted counted = session.counted();
		if (counted.done) {
			return new SSimulationRatesPacket(progress, section(counted.inputs, countedDuration), section(counted.outputs, countedDuration));
		}
		double countedElapsed = Math.min(countedDuration, elapsed - warmupSeconds);
		double p = countedDuration <= 0.0 ? 1.0 : Math.min(1.0, countedElapsed / countedDuration);
		Warmup warmup = session.warmup();
		return new SSimulationRatesPacket(
				progress,
				blend(warmup.inputs, session.inputs(), countedElapsed, p),
				blend(warmup.outputs, session.outputs(), countedElapsed, p));
	}

	private static SSimulationRatesPacket.Section section(Resources resources, double elapsed) {
		// Returns an empty section when no time has elapsed, which avoids dividing by zero at the
		// very start.
		if (elapsed <= 0)
			return SSimulationRatesPacket.Section.EMPTY;
		Map<ItemVariant, Double> items = new LinkedHashMap<>();
		for (Object2LongMap.Entry<ItemVariant> entry : resources.items.object2LongEntrySet()) {
			items.put(entry.getKey(), entry.getLongValue() / elapsed);
		}
		Map<FluidVariant, Double> fluids = new LinkedHashMap<>();
		for (Object2LongMap.Entry<FluidVariant> entry : resources.fluids.object2LongEntrySet()) {
			fluids.put(entry.getKey(), entry.getLongValue() / elapsed);
		}
		return section(items, fluids, resources.energy / elapsed);
	}

	/**
	 * A linear mix: each rate is warmup × (1 − p) + live × p. Keys found on either side are
	 * merged, so a resource seen only during warmup fades out as p rises.
	 */
	private static SSimulationRatesPacket.Section blend(SimulationResult.Rates warmup, Resources resources,
			double elapsed, double p) {
		Map<ItemVariant, Double> items = new LinkedHashMap<>();
		for (Object2DoubleMap.Entry<ItemVariant> entry : warmup.items().object2DoubleEntrySet()) {
			items.merge(entry.getKey(), entry.getDoubleValue() * (1.0 - p), Double::sum);
		}
		for (Object2LongMap.Entry<ItemVariant> entry : resources.items.object2LongEntrySet()) {
			items.merge(entry.getKey(), entry.getLongValue() / elapsed * p, Double::sum);
		}
		Map<FluidVariant, Double> fluids = new LinkedHashMap<>();
		for (Object2DoubleMap.Entry<FluidVariant> entry : warmup.fluids().object2DoubleEntrySet()) {
			fluids.merge(entry.getKey(), entry.getDoubleValue() * (1.0 - p), Double::sum);
		}
		for (Object2LongMap.Entry<FluidVariant> entry : resources.fluids.object2LongEntrySet()) {
			fluids.merge(entry.getKey(), entry.getLongValue() / elapsed * p, Double::sum);
		}
		return section(items, fluids, warmup.energy() * (1.0 - p) + resources.energy / elapsed * p);
	}

	/**
	 * Rates of 1e-9 or less are dropped, then items and fluids are sorted together by rate,
	 * highest first. A positive energy value takes one of the five lines. When the entries exceed
	 * the cap, entryCap − 1 are kept and hidden counts the rest: 7 entries with energy give a cap
	 * of 4, 3 kept and 4 hidden. Exactly entryCap entries are all shown.
	 */
	private static SSimulationRatesPacket.Section section(Map<ItemVariant, Double> items, Map<FluidVariant, Double> fluids, double energy) {
		List<SSimulationRatesPacket.Entry> entries = new ArrayList<>();
		for (Map.Entry<ItemVariant, Double> entry : items.entrySet()) {
			if (entry.getValue() > 1e-9) {
				entries.add(new SSimulationRatesPacket.Entry(entry.getKey(), null, entry.getValue()));
			}
		}
		for (Map.Entry<FluidVariant, Double> entry : fluids.entrySet()) {
			if (entry.getValue() > 1e-9) {
				entries.add(new SSimulationRatesPacket.Entry(null, entry.getKey(), entry.getValue()));
			}
		}
		entries.sort(Comparator.comparingDouble(SSimulationRatesPacket.Entry::rate).reversed());
		double effectiveEnergy = energy > 1e-9 ? energy : 0;
		int entryCap = SECTION_LINES - (effectiveEnergy > 0 ? 1 : 0);
		int hidden = 0;
		if (entries.size() > entryCap) {
			hidden = entries.size() - (entryCap - 1);
			entries = new ArrayList<>(entries.subList(0, entryCap - 1));
		}
		return new SSimulationRatesPacket.Section(entries, effectiveEnergy, hidden);
	}

	/**
	 * Releases chunk tickets first, then compares current and starting materials; both lists are
	 * sorted the same way, so `equals` does not depend on scan order. A snapshot id is allocated
	 * only for a successful result. The final packet is built at endTime, so it reports 100
	 * percent and the counted rates.
	 */
	private static void end(MinecraftServer server, ServerLevel level, int room, Session session) {
		setChunksLoaded(server, session, false);
		List<SimulationResult.Material> currentMaterials = materials(level, room);
		boolean blocksChanged = !currentMaterials.equals(session.materials());
		SimulationResult simulationResult = result(session, blocksChanged, tier(level, room));
		if (!simulationResult.failed()) {
			int snapshotId = RoomManager.allocateSnapshot(level, session.snapshot());
			simulationResult = simulationResult.withSnapshotId(snapshotId);
		}
		RoomManager.setSimulationResult(level, room, simulationResult);
		send(server, level, session, room, packet(session, session.endTime()));
		List<ServerPlayer> players = new ArrayList<>();
		// Iterates a copy, since players moved out of this level may leave its live player list
		// during the loop.
		for (ServerPlayer player : List.copyOf(level.players())) {
			if (RoomManager.currentRoom(level, player) == room) {
				players.add(player);
				RoomManager.teleportToRoomOutside(player, Plan.DIMENSION, room);
			}
		}
		if (simulationResult.failed()) {
			String key = simulationResult.failure().orElse("tip.spacefold.simulation_failed");
			for (ServerPlayer player : players) {
				player.sendOverlayMessage(Component.translatable(key));
			}
		}
		if (blocksChanged && SpaceFoldConfig.debug) {
			for (Component line : materialChanges(session.materials(), currentMaterials)) {
				for (ServerPlayer player : players) {
					player.sendSystemMessage(line);
				}
			}
		}
		// The room is cleared only after its players have been moved out; `clearRoom` leaves
		// players in place in any case.
		clearRoom(level, room, RoomManager.roomOrigin(room));
	}

	/**
	 * Starting counts are subtracted and current counts added, and items whose total is unchanged
	 * are skipped. 4 stone before and 3 after give "-1", and 2 new glass give "+2". Negative
	 * values already carry their minus sign.
	 */
	private static List<Component> materialChanges(List<SimulationResult.Material> before, List<SimulationResult.Material> after) {
		Map<ItemVariant, Integer> deltas = new LinkedHashMap<>();
		for (SimulationResult.Material material : before) {
			deltas.merge(material.item(), -material.count(), Integer::sum);
		}
		for (SimulationResult.Material material : after) {
			deltas.merge(material.item(), material.count(), Integer::sum);
		}
		List<Component> lines = new ArrayList<>();
		for (Map.Entry<ItemVariant, Integer> entry : deltas.entrySet()) {
			int delta = entry.getValue();
			if (delta == 0)
				continue;
			String amount = (delta > 0 ? "+" : "") + delta;
			lines.add(Component.translatable("tip.spacefold.material_changed", entry.getKey().toStack().getHoverName(), amount));
		}
		return lines;
	}

	/**
	 * Rates are divided by the nominal counted seconds. The counted snapshot is used, or the live
	 * totals if the counted phase has not closed. Only the net split below feeds the failure
	 * checks; the stored result keeps the raw input and output rates. Items out at 0.5/s and in at
	 * 2/s net to −1.5, which becomes an input of 1.5/s.
	 */
	private static SimulationResult result(Session session, boolean blocksChanged, int tier) {
		advancePhases(session);
		double seconds = countedSeconds(session);
		Counted counted = session.counted();
		SimulationResult.Rates rawInputs = rateSet(counted.done ? counted.inputs : session.inputs(), seconds);
		SimulationResult.Rates rawOutputs = rateSet(counted.done ? counted.outputs : session.outputs(), seconds);
		// combine rawOutputs and rawInputs into net outputs, so that if an amount appears in both, only the difference remains
		Object2DoubleMap<ItemVariant> items = new Object2DoubleLinkedOpenHashMap<>(rawOutputs.items());
		for (Object2DoubleMap.Entry<ItemVariant> entry : rawInputs.items().object2DoubleEntrySet()) {
			items.mergeDouble(entry.getKey(), -entry.getDoubleValue(), Double::sum);
		}
		Object2DoubleMap<FluidVariant> fluids = new Object2DoubleLinkedOpenHashMap<>(rawOutputs.fluids());
		for (Object2DoubleMap.Entry<FluidVariant> entry : rawInputs.fluids().object2DoubleEntrySet()) {
			fluids.mergeDouble(entry.getKey(), -entry.getDoubleValue(), Double::sum);
		}
        // Net energy is signed: a positive value becomes an output rate and a negative one becomes
        // an input rate.
        double energy = rawOutputs.energy() - rawInputs.energy();
		Object2DoubleMap<ItemVariant> inputItems = new Object2DoubleLinkedOpenHashMap<>();
		Object2DoubleMap<ItemVariant> outputItems = new Object2DoubleLinkedOpenHashMap<>();
		for (Object2DoubleMap.Entry<ItemVariant> entry : items.object2DoubleEntrySet()) {
			double value = entry.getDoubleValue();
			if (value > 1e-9) {
				outputItems.put(entry.getKey(), value);
			} else if (value < -1e-9) {
				inputItems.put(entry.getKey(), -value);
			}
		}
		Object2DoubleMap<FluidVariant> inputFluids = new Object2DoubleLinkedOpenHashMap<>();
		Object2DoubleMap<FluidVariant> outputFluids = new Object2DoubleLinkedOpenHashMap<>();
		for (Object2DoubleMap.Entry<FluidVariant> entry : fluids.object2DoubleEntrySet()) {
			double value = entry.getDoubleValue();
			if (value > 1e-9) {
				outputFluids.put(entry.getKey(), value);
			} else if (value < -1e-9) {
				inputFluids.put(entry.getKey(), -value);
			}
		}
		SimulationResult.Rates inputs = new SimulationResult.Rates(inputItems, inputFluids, Math.max(0.0, -energy));
		SimulationResult.Rates outputs = new SimulationResult.Rates(outputItems, outputFluids, Math.max(0.0, energy));
		// No output means no net item, fluid or energy output above the noise threshold.
		boolean noOutput = outputItems.isEmpty() && outputFluids.isEmpty() && outputs.energy() <= 0;
		boolean tooManyTypes = inputs.kindCount() > SpaceFoldConfig.simulationMaxInputTypes
				|| outputs.kindCount() > SpaceFoldConfig.simulationMaxOutputTypes;
		// Any single item, fluid or energy output rate at or above its configured minimum is
		// enough.
		boolean sufficient = false;
		for (double rate : outputItems.values()) {
			if (rate >= SpaceFoldConfig.simulationMinItemOutputRate) {
				sufficient = true;
				break;
			}
		}
		if (!sufficient) {
			for (double rate : outputFluids.values()) {
				if (rate >= SpaceFoldConfig.simulationMinFluidOutputRate) {
					sufficient = true;
					break;
				}
			}
		}
		if (!sufficient && outputs.energy() >= SpaceFoldConfig.simulationMinEnergyOutputRate) {
			sufficient = true;
		}
		// The checks run in order of precedence, and only the first failure that applies is
		// reported.
		String failure = null;
		if (blocksChanged) {
			failure = "tip.spacefold.simulation_blocks_changed";
		} else if (tooManyTypes) {
			failure = "tip.spacefold.simulation_too_many_types";
		} else if (noOutput) {
			failure = "tip.spacefold.simulation_no_output";
		} else if (!sufficient) {
			failure = "tip.spacefold.simulation_low_output";
		}
		return new SimulationResult(rawInputs, rawOutputs, session.materials(), Optional.ofNullable(failure), tier,
				RoomSnapshot.previewId(session.room()));
	}

	/**
	 * Scans the interior only, excluding the shell. It returns one more than the highest tier
	 * stored in any repeater there, so a room with none gives 1 and a room holding a tier-2
	 * repeater gives 3.
	 */
	private static int tier(ServerLevel level, int room) {
		BlockPos origin = RoomManager.roomOrigin(room);
		int max = 0;
		for (int dx = 1; dx < SpaceFoldConfig.roomSize - 1; dx++) {
			for (int dy = 1; dy < SpaceFoldConfig.roomSize - 1; dy++) {
				for (int dz = 1; dz < SpaceFoldConfig.roomSize - 1; dz++) {
					if (level.getBlockEntity(origin.offset(dx, dy, dz)) instanceof RepeaterBlockEntity repeater) {
						SimulationResult result = repeater.getResult();
						if (result != null)
							max = Math.max(max, result.tier());
					}
				}
			}
		}
		return max + 1;
	}

	/**
	 * Counts interior blocks only, excluding the shell, and merges counts per variant. Sorting by
	 * item registry id gives a stable order, so `end` can compare two lists with `equals`;
	 * variants of the same item keep their scan order.
	 */
	static List<SimulationResult.Material> materials(ServerLevel level, int room) {
		BlockPos origin = RoomManager.roomOrigin(room);
		Map<ItemVariant, Integer> counts = new LinkedHashMap<>();
		ObjIntConsumer<ItemVariant> sink = (variant, count) -> counts.merge(variant, count, Integer::sum);
		for (int dx = 1; dx < SpaceFoldConfig.roomSize - 1; dx++) {
			for (int dy = 1; dy < SpaceFoldConfig.roomSize - 1; dy++) {
				for (int dz = 1; dz < SpaceFoldConfig.roomSize - 1; dz++) {
					BlockPos at = origin.offset(dx, dy, dz);
					BlockMaterials.collect(level, at, materialState(level, at), sink);
				}
			}
		}
		List<SimulationResult.Material> materials = new ArrayList<>();
		for (Map.Entry<ItemVariant, Integer> entry : counts.entrySet()) {
			materials.add(new SimulationResult.Material(entry.getKey(), entry.getValue()));
		}
		materials.sort(Comparator.comparing(material -> BuiltInRegistries.ITEM.getKey(material.item().getItem()).toString()));
		return materials;
	}

	private static BlockState materialState(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		// A block in the middle of being pushed by a piston counts as the block being moved, not
		// as the moving-piston placeholder.
		if (state.is(Blocks.MOVING_PISTON) && level.getBlockEntity(pos) instanceof PistonMovingBlockEntity moving) {
			return moving.getMovedState();
		}
		return state;
	}

	/**
	 * Each total is divided by seconds; the result keeps the map's key order.
	 */
	private static SimulationResult.Rates rateSet(Resources resources, double seconds) {
		Object2DoubleMap<ItemVariant> items = new Object2DoubleLinkedOpenHashMap<>();
		for (Object2LongMap.Entry<ItemVariant> entry : resources.items.object2LongEntrySet()) {
			items.put(entry.getKey(), entry.getLongValue() / seconds);
		}
		Object2DoubleMap<FluidVariant> fluids = new Object2DoubleLinkedOpenHashMap<>();
		for (Object2LongMap.Entry<FluidVariant> entry : resources.fluids.object2LongEntrySet()) {
			fluids.put(entry.getKey(), entry.getLongValue() / seconds);
		}
		return new SimulationResult.Rates(items, fluids, resources.energy / seconds);
	}

	/**
	 * Discards every non-player entity in the cube and sets every block to air, shell included.
	 * The flags send changes to clients but leave out neighbour notifications and, through
	 * UPDATE_KNOWN_SHAPE, neighbour shape updates.
	 */
	private static void clearRoom(ServerLevel level, int room, BlockPos origin) {
		AABB bounds = new AABB(
				origin.getX(),
				origin.getY(),
				origin.getZ(),
				origin.getX() + SpaceFoldConfig.roomSize,
				origin.getY() + SpaceFoldConfig.roomSize,
				origin.getZ() + SpaceFoldConfig.roomSize);
		for (Entity entity : level.getEntitiesOfClass(Entity.class, bounds)) {
			if (!(entity instanceof ServerPlayer)) {
				entity.discard();
			}
		}
		BlockState air = Blocks.AIR.defaultBlockState();
		for (int dx = 0; dx < SpaceFoldConfig.roomSize; dx++) {
			for (int dy = 0; dy < SpaceFoldConfig.roomSize; dy++) {
				for (int dz = 0; dz < SpaceFoldConfig.roomSize; dz++) {
					level.setBlock(origin.offset(dx, dy, dz), air, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
				}
			}
		}
	}

	/**
	 * Does nothing when the radius is negative, the session has no source, or any of the three
	 * levels is not loaded. Such sessions get no tickets at all, even at the room. The add and
	 * remove paths use identical ticket, chunk and radius values so each removal matches its
	 * addition. A source radius of 1 gives a source ticket radius of 1 + 2 = 3.
	 */
	private static void setChunksLoaded(MinecraftServer server, Session session, boolean loaded) {
		int radius = SpaceFoldConfig.simulationSourceChunkRadius;
		if (radius < 0 || session.sourceDim() == null || session.sourcePos() == null)
			return;
		TicketType ticket = CoreModule.SIMULATION_TICKET.getOrCreate();
		ServerLevel plan = server.getLevel(Plan.DIMENSION);
		ServerLevel simulate = server.getLevel(Simulate.DIMENSION);
		ServerLevel sourceLevel = server.getLevel(session.sourceDim());
		if (plan == null || simulate == null || sourceLevel == null)
			return;
		BlockPos origin = RoomManager.roomOrigin(session.room());
		ChunkPos chunk = ChunkPos.containing(origin);
		if (loaded) {
			plan.getChunkSource().addTicketWithRadius(ticket, chunk, ENTITY_TICKING_RADIUS);
			simulate.getChunkSource().addTicketWithRadius(ticket, chunk, ENTITY_TICKING_RADIUS);
		} else {
			plan.getChunkSource().removeTicketWithRadius(ticket, chunk, ENTITY_TICKING_RADIUS);
			simulate.getChunkSource().removeTicketWithRadius(ticket, chunk, ENTITY_TICKING_RADIUS);
		}
		ChunkPos sourceChunk = ChunkPos.containing(session.sourcePos());
		int sourceRadius = radius + ENTITY_TICKING_RADIUS;
		if (loaded) {
			sourceLevel.getChunkSource().addTicketWithRadius(ticket, sourceChunk, sourceRadius);
		} else {
			sourceLevel.getChunkSource().removeTicketWithRadius(ticket, sourceChunk, sourceRadius);
		}
	}

	public enum RoomStatus {
		READY,
		RUNNING,
		COOLDOWN
	}

	/**
	 * The record itself is fixed, but inputs and outputs are live counters, reset at each phase
	 * boundary, and warmup and counted hold mutable phase snapshots. The targets array is indexed
	 * by Direction ordinal.
	 */
	private record Session(
			ServerLevel level,
			int room,
			long startTime,
			long endTime,
			List<SimulationResult.Material> materials,
			RoomSnapshot snapshot,
			@Nullable ResourceKey<Level> sourceDim,
			@Nullable BlockPos sourcePos,
			BlockPos[] targets,
			Resources inputs,
			Resources outputs,
			Warmup warmup,
			Counted counted) {
	}

	/**
	 * `done` is set once; the rates stay EMPTY unless warmup closes with a positive length.
	 */
	private static final class Warmup {
		private boolean done;
		private SimulationResult.Rates inputs = SimulationResult.Rates.EMPTY;
		private SimulationResult.Rates outputs = SimulationResult.Rates.EMPTY;
	}

	/**
	 * Holds copies of the totals taken when the trailing phase begins.
	 */
	private static final class Counted {
		private boolean done;
		private Resources inputs = new Resources();
		private Resources outputs = new Resources();
	}

	/**
	 * Holds raw totals, not rates. `copy` fills new maps so the snapshot is unaffected by later
	 * `reset` calls on the original.
	 */
	private static final class Resources {
		private final Object2LongMap<ItemVariant> items = new Object2LongOpenHashMap<>();
		private final Object2LongMap<FluidVariant> fluids = new Object2LongOpenHashMap<>();
		private long energy;

		private void reset() {
			items.clear();
			fluids.clear();
			energy = 0;
		}

		private Resources copy() {
			Resources copy = new Resources();
			copy.items.putAll(items);
			copy.fluids.putAll(fluids);
			copy.energy = energy;
			return copy;
		}
	}
}
