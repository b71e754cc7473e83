// Stand-in for xercapaint's EntityCanvas (xercapaint is not served by any registry): a painted canvas
// hung on a block face; its picture is kept by canvas id in PICTURES.
package xerca.xercapaint.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import xerca.xercapaint.CanvasType;

public class EntityCanvas extends Entity {
	/** Pictures by canvas id. */
	public static final Map<String, Picture> PICTURES = new HashMap<>();
	public static final EntityType<EntityCanvas> CANVAS = new EntityType<>(null, 0.5F, 0.5F, 0.25F);

	private final String canvasID;
	private final CanvasType canvasType;
	private final Direction direction;
	private final int rotation;

	public EntityCanvas(Level level, String canvasID, CanvasType canvasType, Direction direction, int rotation) {
		super(CANVAS, level);
		this.canvasID = canvasID;
		this.canvasType = canvasType;
		this.direction = direction;
		this.rotation = rotation;
	}

	public String getCanvasID() {
		return canvasID;
	}

	public CanvasType getCanvasType() {
		return canvasType;
	}

	/** The way the canvas faces, away from the block it hangs on. */
	public Direction getDirection() {
		return direction;
	}

	/** Quarter turns of the picture. */
	public int getRotation() {
		return rotation;
	}

	/** A canvas picture: its pixels, row by row. */
	public record Picture(int[] pixels) {
	}
}
