package snownee.spacefold.dim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import snownee.spacefold.SpaceFoldConfig;

/**
 * Keeps living entities in the room dimension inside their rooms.
 *
 * <p>Non-creative players are anchored to the first room they are caught in; other entities answer
 * to the room they stand in, or the nearest one. Anything outside its room, or fallen close to the
 * bottom of the world, is rescued. Creative players are only rescued from falling.
 */
public final class PlanConfinement {
	/** Anchor room per player UUID. */
	private static final Map<UUID, Integer> LOCKS = new HashMap<>();
	/**
	 * Anything below the world's minimum Y plus 8 is rescued, creative players included.
	 */
	private static final double FALL_MARGIN = 8.0;

	private PlanConfinement() {}

	public static void init() {
		ServerTickEvents.END_LEVEL_TICK.register(PlanConfinement::onLevelTick);
		// Leaving the room dimension drops the anchor.
		ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, origin, destination) -> {
			// An anchor survives every move within the room dimension. It is only dropped on
			// leaving it, or on joining somewhere else.
			if (!RoomManager.isRoomDimension(destination)) {
				LOCKS.remove(player.getUUID());
			}
		});
		// Joining outside the room dimension drops the anchor.
		ServerPlayerEvents.JOIN.register(player -> {
			if (!RoomManager.isRoomDimension(player.level())) {
				LOCKS.remove(player.getUUID());
			}
		});
	}

	/**
	 * Anchors a player to a room.
	 */
	public static void lock(ServerPlayer player, int room) {
		LOCKS.put(player.getUUID(), room);
	}

	private static void onLevelTick(ServerLevel level) {
		if (!RoomManager.isRoomDimension(level) || !SpaceFoldConfig.confinementEnabled) {
			return;
		}
		// With no rooms there is nothing to anchor to or rescue into.
		if (RoomManager.roomCount(level) <= 0) {
			return;
		}
		// The living entities are collected first, so rescues can move entities without disturbing
		// the level's entity iteration.
		List<LivingEntity> entities = new ArrayList<>();
		for (Entity target : level.getAllEntities()) {
			if (target instanceof LivingEntity living && !living.isRemoved()) {
				entities.add(living);
			}
		}
		for (LivingEntity entity : entities) {
			confine(level, entity);
		}
	}

	private static void confine(ServerLevel level, LivingEntity entity) {
		int room = anchorRoom(level, entity);
		if (room < 0) {
			return;
		}
		// Only the first room a non-creative player is confined to is stored. Creative players are
		// never anchored here.
		if (entity instanceof ServerPlayer player && !player.isCreative() && !LOCKS.containsKey(player.getUUID())) {
			LOCKS.put(player.getUUID(), room);
		}
		if (!needsRescue(level, entity, room)) {
			return;
		}
		RoomManager.rescue(level, entity, room);
	}

	/** Players answer to their anchor while that room exists; everything else to where it is, or the nearest room. */
	private static int anchorRoom(ServerLevel level, LivingEntity entity) {
		Integer locked = entity instanceof ServerPlayer player ? LOCKS.get(player.getUUID()) : null;
		// An anchor that is no longer below roomCount is ignored but kept, and it applies again if
		// the count grows.
		if (locked != null && locked >= 0 && locked < RoomManager.roomCount(level)) {
			return locked;
		}
		int room = RoomGeometry.roomAt(entity.getX(), entity.getY(), entity.getZ());
		if (room >= 0 && room < RoomManager.roomCount(level)) {
			return room;
		}
		// A negative result makes confine skip the entity.
		return RoomManager.nearestRoom(level, entity.blockPosition());
	}

	private static boolean needsRescue(ServerLevel level, LivingEntity entity, int room) {
		if (entity.getY() < level.getMinY() + FALL_MARGIN) {
			return true;
		}
		// Creative players may leave the room bounds.
		if (entity instanceof ServerPlayer player && player.isCreative()) {
			return false;
		}
		Vec3 clamped = RoomGeometry.clamp(room, entity.getX(), entity.getY(), entity.getZ());
		// This compares coordinates exactly. A position on the boundary is inside, and any change
		// made by clamping counts as outside.
		return clamped.x != entity.getX() || clamped.y != entity.getY() || clamped.z != entity.getZ();
	}
}
