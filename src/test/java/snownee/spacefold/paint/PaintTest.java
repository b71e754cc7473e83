/*
 * Checks that a repeater's per-face paints survive an NBT round trip through RepeaterPaints.CODEC,
 * with faces that share one picture grouped, and that FacingRotation's toWorld and toModel invert
 * each other and count quarter turns.
 */
package snownee.spacefold.paint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class PaintTest {
	@Test
	void repeaterPaintsRoundTripGroupingSharedPictures() {
		int[] pixels = new int[FacePaint.PIXEL_COUNT];
		pixels[5] = 0xFF00FF00;
		FacePaint shared = new FacePaint(pixels, -1);
		FacePaint other = new FacePaint(new int[] {1, 2, 3}, 1);
		RepeaterPaints paints = RepeaterPaints.of(Map.of(Direction.EAST, shared, Direction.UP, shared, Direction.DOWN, other));
		Tag tag = RepeaterPaints.CODEC.encodeStart(NbtOps.INSTANCE, paints).getOrThrow();
		// Three faces but only two list entries: east and up share one picture, which is written
		// once.
		assertEquals(2, ((ListTag) tag).size());
		assertEquals(paints, RepeaterPaints.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow());
		// The shared picture was built with rotation -1 and reads back as 3.
		assertEquals(3, paints.get(Direction.UP).rotation());
		// Setting each face to null clears it, and a set with no faces left equals the EMPTY
		// constant.
		assertEquals(RepeaterPaints.EMPTY, paints.set(Direction.EAST, null).set(Direction.UP, null).set(Direction.DOWN, null));
	}

	@Test
	void toModelUndoesToWorld() {
		for (Direction facing : Direction.values()) {
			for (Direction face : Direction.values()) {
				assertEquals(face, FacingRotation.toModel(facing, FacingRotation.toWorld(facing, face)), facing + " " + face);
			}
		}
	}

	@Test
	void rotationOffsetCountsQuarterTurns() {
		assertEquals(0, FacingRotation.rotationOffset(Direction.UP, Direction.NORTH));
		assertEquals(3, FacingRotation.rotationOffset(Direction.EAST, Direction.UP));
		// Facing down is a half turn that keeps east and west.
		assertEquals(2, FacingRotation.rotationOffset(Direction.DOWN, Direction.NORTH));
		assertEquals(Direction.EAST, FacingRotation.toModel(Direction.DOWN, Direction.EAST));
	}
}
