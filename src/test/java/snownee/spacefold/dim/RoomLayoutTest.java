package snownee.spacefold.dim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import snownee.spacefold.SpaceFoldConfig;

class RoomLayoutTest {
	@Test
	void roomOriginsFillTheGridRowByRow() {
		assertEquals(new BlockPos(0, 64, 0), Plan.roomOrigin(0));
		assertEquals(new BlockPos(63 * 1024, 64, 0), Plan.roomOrigin(63));
		assertEquals(new BlockPos(2048, 64, 2048), Plan.roomOrigin(130));
	}

	@Test
	void roomAtFindsTheRoomOrTheNearestOne() {
		assertEquals(130, RoomGeometry.roomAt(2048 + 3, 66, 2048 + 3));
		// Inside the 10-block margin on the negative side still belongs to the room.
		assertEquals(130, RoomGeometry.roomAt(2048 - 5, 66, 2048));
		// Past the far side of room 0 but before room 1's margin: room 0 is nearer.
		assertEquals(0, RoomGeometry.roomAt(SpaceFoldConfig.roomSize + 30, 66, 0));
		assertEquals(1, RoomGeometry.roomAt(1024 - 20, 66, 0));
	}

	@Test
	void clampKeepsAPointInsideTheRoomBox() {
		Vec3 clamped = RoomGeometry.clamp(1, 0, 200, 5);
		assertEquals(new Vec3(1024 - 10, 64 + SpaceFoldConfig.roomSize - 1 + 10, 5), clamped);
		assertEquals(new Vec3(1030, 70, 3), RoomGeometry.clamp(1, 1030, 70, 3));
	}
}
