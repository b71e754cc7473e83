// Stand-in for Minecraft's Entity (the game is not served by any registry): a thing in a level with a
// position, rotation, portal cooldown and Fabric attachments.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
	private final EntityType<?> type;
	protected Level level;
	private UUID uuid = UUID.randomUUID();
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private boolean removed;
	private int portalCooldown;
	protected double fallDistance;
	private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(x, y, z);
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	public float getEyeHeight() {
		return type.getEyeHeight();
	}

	public Vec3 getEyePosition() {
		return new Vec3(x, y + getEyeHeight(), z);
	}

	/** The unit vector the entity looks along. */
	public Vec3 getViewVector(float partialTick) {
		// partialTick is ignored, while Minecraft blends between the previous and current
		// rotation.
		float pitch = xRot * Mth.DEG_TO_RAD;
		float yaw = -yRot * Mth.DEG_TO_RAD;
		float cosPitch = Mth.cos(pitch);
		return new Vec3(Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch);
	}

	public AABB getBoundingBox() {
		double half = type.getWidth() / 2;
		return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
	}

	public boolean onGround() {
		// This is worked out on each call from a whole-number y over a non-air block, while
		// Minecraft keeps a flag that collision sets during movement.
		return y == Math.floor(y) && !level.getBlockState(BlockPos.containing(x, y - 1, z)).isAir();
	}

	public boolean isRemoved() {
		return removed;
	}

	/** Takes the entity out of its level for good. */
	public void discard() {
		removed = true;
		level.removeEntity(this);
	}

	public boolean canUsePortal(boolean allowPassengers) {
		return !removed;
	}

	public boolean isOnPortalCooldown() {
		return portalCooldown > 0;
	}

	public int getPortalCooldown() {
		return portalCooldown;
	}

	public void setPortalCooldown(int portalCooldown) {
		this.portalCooldown = portalCooldown;
	}

	public void resetFallDistance() {
		fallDistance = 0;
	}

	/** Moves the entity, into another level if need be; rotations in relatives are kept. */
	public @Nullable Entity teleport(TeleportTransition transition) {
		// The same instance moves and is returned, and position relatives are not applied, while
		// Minecraft copies a non-player entity into a new one when the level changes and returns
		// that copy.
		ServerLevel target = transition.newLevel();
		if (target != level) {
			level.removeEntity(this);
			target.addFreshEntity(this);
		}
		setPos(transition.position().x, transition.position().y, transition.position().z);
		if (!transition.relatives().contains(Relative.Y_ROT)) {
			yRot = transition.yRot();
		}
		if (!transition.relatives().contains(Relative.X_ROT)) {
			xRot = transition.xRot();
		}
		resetFallDistance();
		transition.postTeleportTransition().onTransition(this);
		return this;
	}

	/** One level tick: the portal cooldown runs down, and an entity on the ground steps on its block. */
	public void tick() {
		if (portalCooldown > 0) {
			portalCooldown--;
		}
		// The block's step-on runs on every tick while the entity is on the ground, while
		// Minecraft calls it from movement.
		if (onGround()) {
			BlockPos below = BlockPos.containing(x, y - 1, z);
			BlockState state = level.getBlockState(below);
			state.entityStepOn(level, below, this);
		}
	}

	@SuppressWarnings("unchecked")
	public <A> @Nullable A getAttached(AttachmentType<A> type) {
		return (A) attachments.get(type);
	}

	public <A> A getAttachedOrSet(AttachmentType<A> type, A initial) {
		A value = getAttached(type);
		if (value == null) {
			setAttached(type, initial);
			return initial;
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	public <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
		return (A) (value == null ? attachments.remove(type) : attachments.put(type, value));
	}

	public <A> @Nullable A removeAttached(AttachmentType<A> type) {
		return setAttached(type, null);
	}

	public boolean hasAttached(AttachmentType<?> type) {
		return attachments.containsKey(type);
	}

	public Map<AttachmentType<?>, Object> attachments() {
		return attachments;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + type + " at " + position() + " in " + level.dimension().identifier() + "]";
	}
}
