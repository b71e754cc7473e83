/*
 * Manages numbered rooms that sit on a grid in the plan dimension. It allocates room indices,
 * builds room shells, and links each room to the simulator block that opened it. It moves entities
 * between that simulator and its room, checks a room's contents, and mirrors a plan room into the
 * simulate dimension before a simulation starts. Per-room metadata and snapshot histories live in
 * one `PlanRooms` object in the server's data storage; every setter replaces the stored value and
 * calls `setDirty` so the change is saved. Chunks are always loaded before anything is written or
 * teleported, and the deferred steps rerun on the server thread.
 */
package snownee.spacefold.dim;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.block.InterfaceBlock;
import snownee.spacefold.block.SimulationRedstoneBlock;
import snownee.spacefold.block.SimulatorBlock;
import snownee.spacefold.block.entity.SimulatorBlockEntity;
import snownee.spacefold.network.SHighlightBlocksPacket;

/**
 * Room lifecycle manager: creation, teleportation, and structural validation.
 * Operates on the plan dimension.
 */
public final class RoomManager {
    /**
     * Red in 0xRRGGBB form, sent with `HIGHLIGHT_LIFE` in the highlight packet that marks illegal
     * blocks.
     */
    public static final int HIGHLIGHT_COLOR = 0xFF3B30;
    public static final int HIGHLIGHT_LIFE = 200;
    /**
     * Passed to `setPortalCooldown`, which counts in ticks, so 20 is one second at the normal tick
     * rate.
     */
    public static final int TELEPORT_COOLDOWN = 20;

    /**
     * Chunk radius of the load ticket placed around the chunk that holds a room's origin, so 2
     * covers a 5 by 5 chunk area.
     */
    private static final int TELEPORT_PRELOAD_RADIUS = 2;

    /** Snapshots retained per room; older ones are evicted. */
    private static final int MAX_SNAPSHOTS_PER_ROOM = 3;
    /**
     * Saved under the mod's "rooms" id in the server-wide data storage, so `rooms()` returns the
     * same object whichever level is passed. A new `PlanRooms` is created empty on first access.
     */
    private static final SavedDataType<PlanRooms> ROOMS = new SavedDataType<>(
            SpaceFold.id("rooms"),
            PlanRooms::new,
            PlanRooms.CODEC,
            DataFixTypes.LEVEL);

    /**
     * Indexed in the same order `checkRoom` fills `faceInterfaces`: 0 and 1 for x at its minimum
     * and maximum, 2 and 3 for y, and 4 and 5 for z. The two must stay in step.
     */
    private static final Direction[] FACE_DIRECTIONS = {
            Direction.WEST, Direction.EAST,
            Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH
    };

    private RoomManager() {
    }

    /**
     * Handles use of a simulator at `pos`. Inside a room dimension it sends the entity back to the
     * room's source simulator. Anywhere else it links the simulator to a room, allocating one if
     * needed, builds the room if it has no simulator, and teleports the entity in once the chunks
     * are loaded.
     */
    public static void useSimulator(ServerLevel serverLevel, Entity entity, BlockPos pos, boolean visibleRoom) {
        if (!(serverLevel.getBlockEntity(pos) instanceof SimulatorBlockEntity simulator)) {
            feedback(entity, "link_broken");
            return;
        }
        // A negative index means the simulator has never been linked to a room.
        int index = simulator.getRoomIndex();
        if (RoomManager.isRoomDimension(serverLevel)) {
            GlobalPos source = index < 0 ? null : source(serverLevel, index);
            if (source == null) {
                feedback(entity, "link_broken");
                return;
            }
            ServerLevel sourceLevel = serverLevel.getServer().getLevel(source.dimension());
            BlockPos sourcePos = source.pos();
            // The source counts as broken if its dimension is not loaded or if the simulator block
            // there is gone.
            if (sourceLevel == null || !CoreModule.SIMULATOR.is(sourceLevel.getBlockState(sourcePos))) {
                feedback(entity, "link_broken");
                return;
            }
            Vec3 safe = safeLanding(entity.getType(), sourceLevel, sourcePos);
            teleportLookingAt(entity, sourceLevel, safe.x, safe.y, safe.z, sourcePos);
            return;
        }
        // The plan dimension has to exist; `requireNonNull` throws if the server has no such
        // level.
        ServerLevel plan = Objects.requireNonNull(serverLevel.getServer().getLevel(Plan.DIMENSION));
        if (index < 0) {
            // The first use of an unlinked simulator creates the room, records the user as its
            // creator, and stores the index on the block entity.
            index = allocate(plan, entity.getUUID());
            simulator.setRoom(index);
        }
        // Runs on every use, so the simulator used most recently becomes the return point. Passing
        // a non-plan level works because room data is stored server-wide.
        setSource(serverLevel, index, pos, serverLevel.dimension());
        BlockPos sim = simulatorPos(plan, index);
        // If no simulator is found anywhere in the room's cube, the whole cube is rebuilt. The new
        // simulator sits at the inner position.
        if (sim == null) {
            buildRoom(plan, index, visibleRoom);
            sim = innerPos(index);
        }
        if (plan.getBlockEntity(sim) instanceof SimulatorBlockEntity planSimulator) {
            planSimulator.setRoom(index);
        }
        // Copied into final locals because the lambda below cannot capture the reassigned `index`
        // and `sim`.
        final int roomIndex = index;
        BlockPos simPos = sim;
        // The teleport runs later on the server thread, after the chunks load. `teleportIntoRoom`
        // therefore checks again that the entity is still present.
        preloadAndRun(plan, index, () -> teleportIntoRoom(serverLevel, entity, Plan.DIMENSION, roomIndex, simPos));
    }

    /**
     * Only players get feedback, as an overlay message whose translation key is prefixed with
     * "tip.spacefold.".
     */
    private static void feedback(Entity entity, String key, Object... args) {
        if (entity instanceof ServerPlayer player) {
            player.sendOverlayMessage(Component.translatable("tip.spacefold." + key, args));
        }
    }

    private static void playTeleportSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.6f, 1.0f);
    }

    public static boolean isRoomDimension(Level level) {
        return isRoomDimension(level.dimension());
    }

    public static boolean isRoomDimension(ResourceKey<Level> dimension) {
        return dimension.equals(Plan.DIMENSION) || dimension.equals(Simulate.DIMENSION);
    }

    /**
     * Returns true only when a simulation was started. `pos` must hold a `SimulatorBlockEntity`:
     * the cast fails on any other block entity, and `requireNonNull` throws when there is none.
     */
    public static boolean simulate(ServerLevel roomLevel, ServerPlayer player, BlockPos pos) {
        SimulatorBlockEntity simulator = Objects.requireNonNull((SimulatorBlockEntity) roomLevel.getBlockEntity(pos));
        int roomIndex = simulator.getRoomIndex();
        if (roomIndex < 0) {
            return false;
        }
        var status = SimulationManager.roomStatus(roomLevel, roomIndex);
        if (status != SimulationManager.RoomStatus.READY) {
            // The remaining cooldown in seconds is passed as the argument for either message key.
            feedback(player, status == SimulationManager.RoomStatus.RUNNING ? "simulation_running" : "simulation_cooldown", SimulationManager.cooldownRemainingSeconds(roomLevel, roomIndex));
            return false;
        }
        ServerLevel planLevel = Objects.requireNonNull(roomLevel.getServer().getLevel(Plan.DIMENSION));
        ServerLevel simulateLevel = Objects.requireNonNull(roomLevel.getServer().getLevel(Simulate.DIMENSION));
        // Validation always reads the plan copy of the room, even when the player is standing in
        // the simulate dimension.
        RoomCheck check = checkRoom(planLevel, roomIndex);
        if (!check.valid()) {
            if (check.reason() != null) {
                player.sendOverlayMessage(check.reason());
            }
            // The illegal positions are sent to the player even when the reason is null, so they
            // get highlighted.
            KPacketSender.send(new SHighlightBlocksPacket(check.illegal(), HIGHLIGHT_COLOR, HIGHLIGHT_LIFE), player);
            return false;
        }
        // The initiator is recorded and the room mirrored before the simulation starts, so the
        // simulate dimension holds a fresh copy when `SimulationManager.start` runs.
        setInitiator(roomLevel, roomIndex, player.getUUID());
        mirror(planLevel, simulateLevel, roomIndex);
        // From the plan dimension, the source simulator becomes the simulation's source, and
        // starting is delayed until the simulate chunks are loaded. From the simulate dimension,
        // the simulation starts at once, with this simulator as the source and no teleport.
        if (roomLevel.dimension().equals(Plan.DIMENSION)) {
            GlobalPos source = source(roomLevel, roomIndex);
            if (source == null) {
                return false;
            }
            startAndTeleportWhenReady(player, simulateLevel, roomIndex, source.dimension(), source.pos());
        } else {
            SimulationManager.start(simulateLevel, roomIndex, roomLevel.dimension(), pos);
        }
        return true;
    }

    /**
     * Both the start and the teleport wait for the chunk preload. `player.level()` is read when
     * the task runs, so `teleportIntoRoom` compares the player's dimension with itself; only a
     * removed player skips the teleport.
     */
    private static void startAndTeleportWhenReady(ServerPlayer player, ServerLevel simulateLevel, int roomIndex, ResourceKey<Level> sourceDimension, BlockPos sourcePos) {
        preloadAndRun(simulateLevel, roomIndex, () -> {
            SimulationManager.start(simulateLevel, roomIndex, sourceDimension, sourcePos);
            teleportIntoRoom(player.level(), player, Simulate.DIMENSION, roomIndex, innerPos(roomIndex));
        });
    }

    /** Loads the chunks around the room's origin, then runs the action. */
    private static void preloadAndRun(ServerLevel level, int roomIndex, Runnable action) {
        BlockPos origin = roomOrigin(roomIndex);
        // Block coordinates become chunk coordinates, 16 blocks per chunk: x = 1030 gives chunk
        // 64.
        ChunkPos chunk = ChunkPos.containing(origin);
        // One ticket type is shared with the simulation code. It is added here and removed once
        // loading ends.
        TicketType ticket = CoreModule.SIMULATION_TICKET.getOrCreate();
        level.getChunkSource()
                .addTicketAndLoadWithRadius(ticket, chunk, TELEPORT_PRELOAD_RADIUS)
                .whenComplete((unused, throwable) -> level.getServer().execute(() -> {
                    level.getChunkSource()
                            .removeTicketWithRadius(ticket, chunk, TELEPORT_PRELOAD_RADIUS);
                    action.run();
                }));
    }

    /**
     * Does nothing if the entity was removed or changed dimension since the teleport was
     * scheduled. Players go to a viewing spot outside the room, are confined to it and get flight.
     * Other entities land next to the room's simulator with a portal cooldown.
     */
    private static void teleportIntoRoom(ServerLevel fromLevel, Entity entity, ResourceKey<Level> toDim, int roomIndex, BlockPos simulator) {
        ResourceKey<Level> fromDim = fromLevel.dimension();
        if (entity.isRemoved() || !entity.level().dimension().equals(fromDim)) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            teleportToRoomOutside(entity, toDim, roomIndex);
            PlanConfinement.lock(player, roomIndex);
            PlanFlight.enable(player);
        } else {
            ServerLevel toLevel = Objects.requireNonNull(fromLevel.getServer().getLevel(toDim));
            Vec3 safe = safeLanding(entity.getType(), toLevel, simulator);
            entity.setPortalCooldown(TELEPORT_COOLDOWN);
            teleportLookingAt(entity, toLevel, safe.x, safe.y, safe.z, simulator);
        }
    }

    /**
     * Resets fall distance, then prefers the linked source simulator if its block still exists.
     * Otherwise the entity lands beside this room's simulator, or beside the inner position when
     * the room has no simulator.
     */
    public static void rescue(ServerLevel level, LivingEntity entity, int roomIndex) {
        entity.resetFallDistance();
        GlobalPos link = source(level, roomIndex);
        if (link != null) {
            ServerLevel linkLevel = level.getServer().getLevel(link.dimension());
            BlockPos linkPos = link.pos();
            if (linkLevel != null && CoreModule.SIMULATOR.is(linkLevel.getBlockState(linkPos))) {
                entity.setPortalCooldown(TELEPORT_COOLDOWN);
                Vec3 safe = safeLanding(entity.getType(), linkLevel, linkPos);
                teleportLookingAt(entity, linkLevel, safe.x, safe.y, safe.z, linkPos);
                return;
            }
        }
        BlockPos simulator = simulatorPos(level, roomIndex);
        BlockPos safePos = simulator == null ? innerPos(roomIndex) : simulator;
        Vec3 safe = safeLanding(entity.getType(), level, safePos);
        entity.setPortalCooldown(TELEPORT_COOLDOWN);
        teleportLookingAt(entity, level, safe.x, safe.y, safe.z, safePos);
    }

    /**
     * Copies every block of the room cube from the plan to the same coordinates in the simulate
     * dimension. It then replaces the simulate dimension's pending block and fluid ticks in that
     * box with the plan's ticks.
     */
    private static void mirror(ServerLevel planLevel, ServerLevel simulateLevel, int roomIndex) {
        BlockPos min = roomOrigin(roomIndex);
        BlockPos max = min.offset(SpaceFoldConfig.roomSize - 1, SpaceFoldConfig.roomSize - 1, SpaceFoldConfig.roomSize - 1);

        // Loads the chunks at both corners of the cube before any block is written.
        simulateLevel.getChunkAt(min);
        simulateLevel.getChunkAt(max);

        BoundingBox roomBox = BoundingBox.fromCorners(min, max);
        HolderLookup.Provider registries = planLevel.registryAccess();
        for (int ox = 0; ox < SpaceFoldConfig.roomSize; ox++) {
            for (int oy = 0; oy < SpaceFoldConfig.roomSize; oy++) {
                for (int oz = 0; oz < SpaceFoldConfig.roomSize; oz++) {
                    BlockPos pos = min.offset(ox, oy, oz);
                    BlockState state = planLevel.getBlockState(pos);
                    // Simulation redstone is always copied unpowered, whatever its state in the
                    // plan.
                    if (state.is(CoreModule.SIMULATION_REDSTONE.get())) {
                        state = state.setValue(SimulationRedstoneBlock.POWERED, false);
                    }
                    // Only `UPDATE_CLIENTS` is set, so neighbours are not notified while the copy
                    // is half done.
                    simulateLevel.setBlock(pos, state, Block.UPDATE_CLIENTS);
                    // Air needs no block entity and no content clearing.
                    if (state.isAir()) {
                        continue;
                    }
                    if (!state.is(CoreModule.MIRROR_NBT_IGNORED)) {
                        BlockEntity blockEntity = planLevel.getBlockEntity(pos);
                        if (blockEntity != null) {
                            // The block entity is saved to a tag and a new one is loaded from it,
                            // so the two dimensions never share a block entity object. A null
                            // result from `loadStatic` leaves whatever `setBlock` created.
                            CompoundTag tag = blockEntity.saveWithFullMetadata(registries);
                            BlockEntity copy = BlockEntity.loadStatic(pos, state, tag, registries);
                            if (copy != null) {
                                simulateLevel.setBlockEntity(copy);
                            }
                        }
                    }
                    // Runs for every non-air copied block, after its block entity has been placed.
                    BlockContentChecker.clear(simulateLevel, pos);
                }
            }
        }
        // Pending ticks are cleared first so that none left from an earlier simulation survive.
        // The copy keeps the same positions (`Vec3i.ZERO`).
        simulateLevel.getBlockTicks().clearArea(roomBox);
        simulateLevel.getFluidTicks().clearArea(roomBox);
        // The difference between the two dimensions' game times, for example 5000 minus 4800 gives
        // 200, is in effect only while the ticks are copied.
        var offset = simulateLevel.getGameTime() - planLevel.getGameTime();
        SimulationManager.withCopyTriggerOffset(offset, () -> {
            simulateLevel.getBlockTicks().copyAreaFrom(planLevel.getBlockTicks(), roomBox, Vec3i.ZERO);
            simulateLevel.getFluidTicks().copyAreaFrom(planLevel.getFluidTicks(), roomBox, Vec3i.ZERO);
        });
    }

    /**
     * Scans the whole room cube. Interface blocks are grouped by the boundary faces they touch,
     * and an interior block is illegal if it has an invalid tag or a non-empty block entity. Any
     * face with more than one interface marks all of that face's interfaces illegal. The room is
     * valid only when no position is illegal. An interface-limit reason takes precedence over the
     * generic one, and materials are always computed.
     */
    public static RoomCheck checkRoom(ServerLevel planLevel, int roomIndex) {
        BlockPos origin = roomOrigin(roomIndex);
        int maxOff = SpaceFoldConfig.roomSize - 1;
        List<BlockPos> illegalBlocks = new ArrayList<>();
        List<List<BlockPos>> faceInterfaces = new ArrayList<>(6);
        for (int i = 0; i < 6; i++) {
            faceInterfaces.add(new ArrayList<>());
        }
        for (int ox = 0; ox < SpaceFoldConfig.roomSize; ox++) {
            for (int oy = 0; oy < SpaceFoldConfig.roomSize; oy++) {
                for (int oz = 0; oz < SpaceFoldConfig.roomSize; oz++) {
                    BlockPos pos = origin.offset(ox, oy, oz);
                    BlockState state = planLevel.getBlockState(pos);
                    Block block = state.getBlock();
                    // A boundary position can lie on several faces. With a room size of 5, `(0, 2,
                    // 4)` is added to both the west list and the south list. An interface in the
                    // interior matches no face and is skipped.
                    if (block instanceof InterfaceBlock) {
                        if (ox == 0) {
                            faceInterfaces.get(0).add(pos.immutable());
                        }
                        if (ox == maxOff) {
                            faceInterfaces.get(1).add(pos.immutable());
                        }
                        if (oy == 0) {
                            faceInterfaces.get(2).add(pos.immutable());
                        }
                        if (oy == maxOff) {
                            faceInterfaces.get(3).add(pos.immutable());
                        }
                        if (oz == 0) {
                            faceInterfaces.get(4).add(pos.immutable());
                        }
                        if (oz == maxOff) {
                            faceInterfaces.get(5).add(pos.immutable());
                        }
                        continue;
                    }
                    // Any non-interface block on the shell is accepted without a check.
                    boolean isShellPos = ox == 0 || ox == maxOff ||
                            oy == 0 || oy == maxOff ||
                            oz == 0 || oz == maxOff;
                    if (isShellPos) {
                        continue;
                    }
                    // Simulators and repeaters are allowed inside, whatever tags they carry.
                    if (block instanceof SimulatorBlock || CoreModule.REPEATER.is(block)) {
                        continue;
                    }
                    if (state.is(CoreModule.ROOM_INVALID)) {
                        illegalBlocks.add(pos.immutable());
                        continue;
                    }
                    if (state.is(CoreModule.ROOM_IGNORED)) {
                        continue;
                    }
                    BlockEntity blockEntity = planLevel.getBlockEntity(pos);
                    // A block with no block entity that is not tagged invalid is always accepted.
                    if (blockEntity != null && !BlockContentChecker.isEmpty(planLevel, pos, blockEntity)) {
                        illegalBlocks.add(pos.immutable());
                    }
                }
            }
        }
        List<Direction> overloadedFaces = new ArrayList<>();
        for (int i = 0; i < faceInterfaces.size(); i++) {
            List<BlockPos> faceList = faceInterfaces.get(i);
            if (faceList.size() > 1) {
                overloadedFaces.add(FACE_DIRECTIONS[i]);
                // An edge interface that lies on two overloaded faces is added twice, so `illegal`
                // can contain duplicates.
                illegalBlocks.addAll(faceList);
            }
        }
        Component reason = null;
        if (!overloadedFaces.isEmpty()) {
            reason = Component.translatable("tip.spacefold.interface_limit", faceList(overloadedFaces));
        } else if (!illegalBlocks.isEmpty()) {
            reason = Component.translatable("tip.spacefold.room_invalid");
        }
        return new RoomCheck(illegalBlocks.isEmpty(), reason, illegalBlocks, SimulationManager.materials(planLevel, roomIndex));
    }

    /**
     * Joins the translated face names with ", ". For example, `WEST` uses the key
     * "face.spacefold.west".
     */
    private static Component faceList(List<Direction> faces) {
        MutableComponent result = Component.empty();
        for (int i = 0; i < faces.size(); i++) {
            if (i > 0) {
                result.append(Component.literal(", "));
            }
            result.append(Component.translatable("face.spacefold." + faces.get(i).getSerializedName()));
        }
        return result;
    }

    public static int createRoom(ServerLevel planLevel, UUID creator) {
        return allocate(planLevel, creator);
    }

    /**
     * Indices come from a counter, so they are dense and never reused. Existing data for the index
     * is kept, and only the creator is set.
     */
    private static int allocate(ServerLevel planLevel, UUID creator) {
        PlanRooms data = rooms(planLevel);
        int index = data.nextIndex++;
        data.rooms.put(index, roomData(data, index).withCreator(creator));
        data.setDirty();
        return index;
    }

    /**
     * The level only supplies the server. Any level returns the same saved object.
     */
    private static PlanRooms rooms(ServerLevel planLevel) {
        return planLevel.getServer().getDataStorage().computeIfAbsent(ROOMS);
    }

    /**
     * Null when the room has never been opened from a simulator.
     */
    public static @Nullable GlobalPos source(ServerLevel planLevel, int roomIndex) {
        return rooms(planLevel).sources.get(roomIndex);
    }

    /**
     * The position is made immutable because callers may pass a mutable position.
     */
    public static void setSource(ServerLevel planLevel, int roomIndex, BlockPos pos, ResourceKey<Level> dimension) {
        PlanRooms data = rooms(planLevel);
        data.sources.put(roomIndex, GlobalPos.of(dimension, pos.immutable()));
        data.setDirty();
    }

    /**
     * A room with no data reports 0.
     */
    public static long lastStart(ServerLevel planLevel, int roomIndex) {
        PlanRooms.RoomData data = rooms(planLevel).rooms.get(roomIndex);
        return data == null ? 0L : data.lastStart();
    }

    /**
     * `RoomData` is replaced through a `with` copy rather than changed in place, so the updated
     * value has to be put back.
     */
    public static void setLastStart(ServerLevel planLevel, int roomIndex, long gameTime) {
        PlanRooms data = rooms(planLevel);
        data.rooms.put(roomIndex, roomData(data, roomIndex).withLastStart(gameTime));
        data.setDirty();
    }

    public static void setInitiator(ServerLevel planLevel, int roomIndex, UUID initiator) {
        PlanRooms data = rooms(planLevel);
        data.rooms.put(roomIndex, roomData(data, roomIndex).withInitiator(initiator));
        data.setDirty();
    }

    public static @Nullable RoomSnapshot previewSnapshot(ServerLevel planLevel, int roomIndex) {
        return planLevel.getServer().getDataStorage()
                .get(RoomSnapshot.type(RoomSnapshot.previewId(roomIndex)));
    }

    public static void setPreviewSnapshot(ServerLevel planLevel, int roomIndex, RoomSnapshot snapshot) {
        planLevel.getServer().getDataStorage()
                .set(RoomSnapshot.type(RoomSnapshot.previewId(roomIndex)), snapshot);
    }

    /**
     * Null when the room has no data at all. When the room has no stored result, the method
     * returns a preview-only result keyed by the room's preview id.
     */
    public static @Nullable SimulationResult simulationResult(ServerLevel planLevel, int roomIndex) {
        PlanRooms.RoomData data = rooms(planLevel).rooms.get(roomIndex);
        if (data == null) {
            return null;
        }
        SimulationResult result = data.result();
        if (result == null) {
            if (planLevel.dimension().equals(Plan.DIMENSION)) {
                // No stored result yet: capture the current plan room as a preview snapshot.
                setPreviewSnapshot(planLevel, roomIndex, captureSnapshot(planLevel, roomIndex));
                result = SimulationResult.previewOnly(RoomSnapshot.previewId(roomIndex));
            } else {
                // Simulate dimension: only return a preview result without capturing a snapshot.
                result = SimulationResult.previewOnly(RoomSnapshot.previewId(roomIndex));
            }
        }
        return result;
    }

    public static void setSimulationResult(ServerLevel planLevel, int roomIndex, SimulationResult result) {
        PlanRooms data = rooms(planLevel);
        data.rooms.put(roomIndex, roomData(data, roomIndex).withResult(result));
        data.setDirty();
    }

    /**
     * Returns early when there is nothing to clear, so the data is not marked dirty for no change.
     */
    public static void clearSimulationResult(ServerLevel planLevel, int roomIndex) {
        PlanRooms data = rooms(planLevel);
        var existing = data.rooms.get(roomIndex);
        if (existing == null || existing.result() == null) {
            return;
        }
        data.rooms.put(roomIndex, existing.withResult(null));
        data.setDirty();
    }

    /**
     * Falls back to a record with every field null and `lastStart` 0. The fallback is not stored
     * until a caller puts it.
     */
    private static PlanRooms.RoomData roomData(PlanRooms data, int roomIndex) {
        PlanRooms.RoomData existing = data.rooms.get(roomIndex);
        return existing == null ? new PlanRooms.RoomData(null, null, null, 0L) : existing;
    }

    public static RoomSnapshot captureSnapshot(ServerLevel planLevel, int roomIndex) {
        return RoomSnapshot.capture(planLevel, roomIndex, roomOrigin(roomIndex), SpaceFoldConfig.roomSize);
    }

    /**
     * Reserves an id for {@code snapshot} and retains it. If an identical snapshot already exists
     * for the room, its id is reused instead. Otherwise a new id is allocated and
     * the per-room snapshot history is trimmed to {@link #MAX_SNAPSHOTS_PER_ROOM}.
     */
    public static int allocateSnapshot(ServerLevel planLevel, RoomSnapshot snapshot) {
        PlanRooms data = rooms(planLevel);
        SavedDataStorage storage = planLevel.getServer().getDataStorage();
        List<Integer> existing = data.snapshots.get(snapshot.room());
        if (existing != null) {
            // Checks from newest to oldest. A missing stored snapshot reads as null and never
            // matches.
            for (int i = existing.size() - 1; i >= 0; i--) {
                int candidate = existing.get(i);
                if (snapshot.equals(storage.get(RoomSnapshot.type(candidate)))) {
                    return candidate;
                }
            }
        }
        // The counter is shared by all rooms, so snapshot ids are unique across rooms.
        int snapshotId = data.nextSnapshotId++;
        List<Integer> history = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
        history.add(snapshotId);
        // Drops the oldest ids first. With a history of `[4, 7, 9]`, adding 12 leaves `[7, 9,
        // 12]`.
        while (history.size() > MAX_SNAPSHOTS_PER_ROOM) {
            history.removeFirst();
        }
        data.snapshots.put(snapshot.room(), history);
        data.setDirty();
        storage.set(RoomSnapshot.type(snapshotId), snapshot);
        return snapshotId;
    }

    /** Allocates a raw snapshot id without storing any data. */
    public static int createSnapshotId(ServerLevel planLevel) {
        // Shares the counter with `allocateSnapshot`, so the id cannot collide with one of its
        // ids. It is not added to any room's history.
        PlanRooms data = rooms(planLevel);
        int snapshotId = data.nextSnapshotId++;
        data.setDirty();
        return snapshotId;
    }

    /**
     * Stores the snapshot under the given id without touching any room's history.
     */
    public static void putSnapshot(ServerLevel planLevel, int snapshotId, RoomSnapshot snapshot) {
        planLevel.getServer().getDataStorage()
                .set(RoomSnapshot.type(snapshotId), snapshot);
    }

    /**
     * Writes only the snapshot's entries, each at its offset from the room origin with its state
     * looked up in the palette. Other positions stay as they are. The flags set neither neighbour
     * updates nor shape updates.
     */
    public static void placeSnapshot(ServerLevel planLevel, int roomIndex, RoomSnapshot snapshot) {
        BlockPos origin = roomOrigin(roomIndex);
        planLevel.getChunkAt(origin);
        HolderLookup.Provider registries = planLevel.registryAccess();
        for (RoomSnapshot.Entry entry : snapshot.blocks()) {
            BlockPos pos = origin.offset(entry.x(), entry.y(), entry.z());
            BlockState state = snapshot.palette().get(entry.state());
            planLevel.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            CompoundTag nbt = entry.nbt().orElse(null);
            if (nbt != null) {
                BlockEntity blockEntity = BlockEntity.loadStatic(pos, state, nbt, registries);
                if (blockEntity != null) {
                    planLevel.setBlockEntity(blockEntity);
                }
            }
        }
        BlockPos inner = innerPos(roomIndex);
        // Re-links the simulator at the inner position to this room, whatever room index its
        // loaded data held.
        if (planLevel.getBlockEntity(inner) instanceof SimulatorBlockEntity simulator) {
            simulator.setRoom(roomIndex);
        }
    }

    /**
     * Negative ids stand for no snapshot and return null without touching storage.
     */
    public static @Nullable RoomSnapshot snapshot(ServerLevel planLevel, int snapshotId) {
        if (snapshotId < 0) {
            return null;
        }
        return planLevel.getServer().getDataStorage().get(RoomSnapshot.type(snapshotId));
    }

    public static BlockPos roomOrigin(int roomIndex) {
        return Plan.roomOrigin(roomIndex);
    }

    public static BlockPos innerPos(int roomIndex) {
        return roomOrigin(roomIndex).offset(Plan.innerPosOffset());
    }

    /**
     * Tries the inner position first and then scans the cube in x, y, z order, skipping the inner
     * position. A match from the scan is the scanning `MutableBlockPos`, which is not changed
     * after it is returned. The method returns null if there is no simulator.
     */
    public static @Nullable BlockPos simulatorPos(ServerLevel planLevel, int roomIndex) {
        BlockPos min = roomOrigin(roomIndex);
        BlockPos inner = innerPos(roomIndex);
        if (CoreModule.SIMULATOR.is(planLevel.getBlockState(inner))) {
            return inner;
        }
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = 0; x < SpaceFoldConfig.roomSize; x++) {
            for (int y = 0; y < SpaceFoldConfig.roomSize; y++) {
                for (int z = 0; z < SpaceFoldConfig.roomSize; z++) {
                    mutable.setWithOffset(min, x, y, z);
                    if (inner.equals(mutable)) {
                        continue;
                    }
                    if (CoreModule.SIMULATOR.is(planLevel.getBlockState(mutable))) {
                        return mutable;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Overwrites the whole cube. Face cells become walls facing inward, while edges, corners and
     * the interior become air. The floor always uses the plain wall, and the other faces use
     * windows when `visibleRoom` is set. The simulator is placed last with full updates so that
     * its block entity exists before the cast.
     */
    private static void buildRoom(ServerLevel planLevel, int roomIndex, boolean visibleRoom) {
        BlockPos min = roomOrigin(roomIndex);
        planLevel.getChunkAt(min);
        BlockPos inner = innerPos(roomIndex);
        BlockState cell = CoreModule.CHAMBER_WALL.get().defaultBlockState();
        BlockState windowCell = visibleRoom ? CoreModule.CHAMBER_WINDOW.get().defaultBlockState() : cell;
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = 0; x < SpaceFoldConfig.roomSize; x++) {
            for (int y = 0; y < SpaceFoldConfig.roomSize; y++) {
                for (int z = 0; z < SpaceFoldConfig.roomSize; z++) {
                    Direction inward = inwardDirection(x, y, z);
                    BlockState state = inward == null ? air : (inward == Direction.UP ? cell : windowCell).setValue(ChamberWallBlock.FACING, inward);
                    planLevel.setBlock(min.offset(x, y, z), state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        }
        planLevel.setBlock(inner, CoreModule.SIMULATOR.get().defaultBlockState(), Block.UPDATE_ALL);
        SimulatorBlockEntity simulator = Objects.requireNonNull((SimulatorBlockEntity) planLevel.getBlockEntity(inner));
        simulator.setRoom(roomIndex);
    }

    /**
     * Returns the inward direction only for cells that lie on exactly one face. With a room size
     * of 5, `(0, 2, 2)` gives `EAST`, the edge cell `(0, 0, 2)` lies on two faces and gives null,
     * and the interior cell `(2, 2, 2)` gives null.
     */
    @Nullable
    static Direction inwardDirection(int x, int y, int z) {
        int maxOff = SpaceFoldConfig.roomSize - 1;
        boolean minX = x == 0;
        boolean maxX = x == maxOff;
        boolean minY = y == 0;
        boolean maxY = y == maxOff;
        boolean minZ = z == 0;
        boolean maxZ = z == maxOff;

        int boundaryCount = (minX || maxX ? 1 : 0) + (minY || maxY ? 1 : 0) + (minZ || maxZ ? 1 : 0);
        if (boundaryCount != 1) {
            return null;
        }

        if (minX) {
            return Direction.EAST;
        }
        if (maxX) {
            return Direction.WEST;
        }
        if (minZ) {
            return Direction.SOUTH;
        }
        if (maxZ) {
            return Direction.NORTH;
        }
        // Only y can be the single boundary left here: `minY` is the floor facing up, and
        // otherwise it is the ceiling facing down.
        return minY ? Direction.UP : Direction.DOWN;
    }

    /**
     * Maps a position to a grid cell `ROOM_GAP` blocks wide in x and z, with the floor at
     * `FLOOR_Y`. The position belongs to the room only if it is within the first `roomSize` blocks
     * of the cell and the index is below the room count. `floorDiv` puts x = -1 in cell -1, not 0.
     */
    public static int roomAt(ServerLevel planLevel, BlockPos pos) {
        int gridX = Math.floorDiv(pos.getX(), Plan.ROOM_GAP);
        int gridZ = Math.floorDiv(pos.getZ(), Plan.ROOM_GAP);
        int localX = pos.getX() - gridX * Plan.ROOM_GAP;
        int localZ = pos.getZ() - gridZ * Plan.ROOM_GAP;
        int localY = pos.getY() - Plan.FLOOR_Y;
        if (localX >= SpaceFoldConfig.roomSize || localZ >= SpaceFoldConfig.roomSize || localY < 0 || localY >= SpaceFoldConfig.roomSize) {
            return -1;
        }
        int index = gridZ * Plan.GRID_WIDTH + gridX;
        return index >= 0 && index < roomCount(planLevel) ? index : -1;
    }

    /**
     * True when any local coordinate is 0 or `roomSize - 1`. The method does not check whether the
     * position is inside the cube.
     */
    public static boolean isShell(int roomIndex, BlockPos pos) {
        BlockPos min = roomOrigin(roomIndex);
        int lx = pos.getX() - min.getX();
        int ly = pos.getY() - min.getY();
        int lz = pos.getZ() - min.getZ();
        int maxOff = SpaceFoldConfig.roomSize - 1;
        return lx == 0 || lx == maxOff
                || ly == 0 || ly == maxOff
                || lz == 0 || lz == maxOff;
    }

    /**
     * Checks the player's cell and the three cells at +1 in x and z, because `contains` extends
     * each room by `ROOM_MARGIN`. It returns the first match in x-then-z order, or -1 if none
     * matches.
     */
    public static int currentRoom(ServerLevel planLevel, ServerPlayer player) {
        int baseX = Math.floorDiv((int) Math.floor(player.getX()), Plan.ROOM_GAP);
        int baseZ = Math.floorDiv((int) Math.floor(player.getZ()), Plan.ROOM_GAP);
        int count = roomCount(planLevel);
        for (int gx = baseX; gx <= baseX + 1; gx++) {
            for (int gz = baseZ; gz <= baseZ + 1; gz++) {
                int index = gz * Plan.GRID_WIDTH + gx;
                if (index >= 0 && index < count && contains(index, player.getX(), player.getY(), player.getZ())) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * The bounds are inclusive and run from the origin to the minimum corner of the last block,
     * widened by the margin on all six sides.
     */
    private static boolean contains(int index, double x, double y, double z) {
        BlockPos origin = roomOrigin(index);
        double minX = origin.getX() - Plan.ROOM_MARGIN;
        double maxX = origin.getX() + SpaceFoldConfig.roomSize - 1 + Plan.ROOM_MARGIN;
        double minY = origin.getY() - Plan.ROOM_MARGIN;
        double maxY = origin.getY() + SpaceFoldConfig.roomSize - 1 + Plan.ROOM_MARGIN;
        double minZ = origin.getZ() - Plan.ROOM_MARGIN;
        double maxZ = origin.getZ() + SpaceFoldConfig.roomSize - 1 + Plan.ROOM_MARGIN;
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /**
     * Clamps the position's cell to the occupied grid. Only the last row can be partial, so only
     * that row limits x. For example, with a width of 4 and 6 rooms, the last row is 1 and holds
     * indices 4 and 5, so x is capped at 6 - 1 - 4 = 1.
     */
    public static int nearestRoom(ServerLevel planLevel, BlockPos pos) {
        int count = roomCount(planLevel);
        if (count <= 0) {
            return -1;
        }
        int lastGridZ = (count - 1) / Plan.GRID_WIDTH;
        int gridX = Math.clamp(Math.floorDiv(pos.getX(), Plan.ROOM_GAP), 0, Plan.GRID_WIDTH - 1);
        int gridZ = Math.clamp(Math.floorDiv(pos.getZ(), Plan.ROOM_GAP), 0, lastGridZ);
        gridX = Math.min(gridX, count - 1 - gridZ * Plan.GRID_WIDTH);
        return gridZ * Plan.GRID_WIDTH + gridX;
    }

    /**
     * Counts every allocated index, including rooms that were never built.
     */
    public static int roomCount(ServerLevel planLevel) {
        return rooms(planLevel).nextIndex;
    }

    /**
     * Places the entity 1.5 blocks west of the origin at y 66, centred on the room's z span,
     * facing the inner position. It throws for a non-room dimension and does nothing if that
     * dimension is not loaded.
     */
    static void teleportToRoomOutside(Entity entity, ResourceKey<Level> dimension, int roomIndex) {
        Preconditions.checkArgument(isRoomDimension(dimension), "Dimension must be a room dimension");
        BlockPos min = roomOrigin(roomIndex);
        ServerLevel targetLevel = Objects.requireNonNull(entity.level().getServer()).getLevel(dimension);
        if (targetLevel == null) {
            return;
        }
        double x = min.getX() - 1.5;
        double y = 66.0;
        double z = min.getZ() + SpaceFoldConfig.roomSize / 2.0;
        teleportLookingAt(entity, targetLevel, x, y, z, innerPos(roomIndex));
    }

    /**
     * Plays the sound at the departure point before moving and at the arrival point after. Motion
     * is zeroed, and flags in `relatives` make the given angles offsets from the current rotation.
     */
    static void teleport(Entity entity, ServerLevel targetLevel, double x, double y, double z, float yDeg, float xDeg, Set<Relative> relatives) {
        playTeleportSound(entity.level(), entity.blockPosition());
        entity.teleport(new TeleportTransition(
                targetLevel,
                new Vec3(x, y, z),
                Vec3.ZERO,
                yDeg,
                xDeg,
                relatives,
                TeleportTransition.DO_NOTHING));
        playTeleportSound(targetLevel, BlockPos.containing(x, y, z));
    }

    /**
     * Only players are turned toward the centre of the target block. Yaw is `atan2(dz, dx)` in
     * degrees minus 90, so a target due east (dz = 0, dx > 0) gives -90, which faces east. Pitch
     * is the negated elevation from eye height. Other entities get zero relative rotation and keep
     * their facing.
     */
    private static void teleportLookingAt(Entity entity, ServerLevel targetLevel, double x, double y, double z, BlockPos lookTarget) {
        boolean faceTarget = entity instanceof ServerPlayer;
        float yRot = 0.0F;
        float xRot = 0.0F;
        if (faceTarget) {
            double dx = lookTarget.getX() + 0.5 - x;
            double dy = lookTarget.getY() + 0.5 - (y + entity.getEyeHeight());
            double dz = lookTarget.getZ() + 0.5 - z;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            yRot = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            xRot = (float) -(Mth.atan2(dy, horizontal) * (180.0 / Math.PI));
        }
        teleport(entity, targetLevel, x, y, z, yRot, xRot, faceTarget ? Set.of() : Relative.ROTATION);
    }

    /**
     * Uses the respawn anchor's stand-up search around the position. If nothing is found, it falls
     * back to the top centre of the block at `around`.
     */
    private static Vec3 safeLanding(EntityType<?> entityType, ServerLevel level, BlockPos around) {
        return RespawnAnchorBlock.findStandUpPosition(entityType, level, around)
                .orElseGet(() -> new Vec3(around.getX() + 0.5, around.getY() + 1.0, around.getZ() + 0.5));
    }

    /**
     * `valid` is true exactly when `illegal` is empty, and `illegal` may list a position twice.
     * `reason` is set whenever the check fails.
     */
    public record RoomCheck(boolean valid, @Nullable Component reason, List<BlockPos> illegal, List<SimulationResult.Material> materials) {
    }
}
