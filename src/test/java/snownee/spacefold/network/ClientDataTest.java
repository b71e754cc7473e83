/*
 * Checks the data the server sends to the client for the simulator menu. Opening the inner
 * simulator sends an `SSimulationResultPacket` tagged with the menu's container id, whose result
 * names the room's preview snapshot. That snapshot is missing from `PreviewCache` until the server
 * and then the client run their queued tasks, after which it equals the server's preview.
 */
package snownee.spacefold.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.main.Game;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import snownee.spacefold.TestGame;
import snownee.spacefold.client.PreviewCache;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.RoomSnapshot;
import snownee.spacefold.dim.SimulationResult;

class ClientDataTest {
	@Test
	void theSimulatorMenuSendsTheResultAndSnapshotRequestsAreAnswered() {
		Game game = TestGame.reset(1150);
		int room = TestGame.enterNewRoom(1150);
		game.useItemOn(RoomManager.innerPos(room), Direction.WEST);
		SSimulationResultPacket sent = (SSimulationResultPacket) game.player.connection.sent.stream().filter(SSimulationResultPacket.class::isInstance).toList().getLast();
		SimulationResult result = sent.result();
		assertEquals(RoomSnapshot.previewId(room), result.snapshotId());
		assertEquals(game.player.containerMenu.containerId, sent.containerId());

		// The cache is still empty here; the request and its answer only go through once the
		// server's and then the client's task queues are drained.
		assertNull(PreviewCache.getSnapshot(result.snapshotId()));
		game.server.runAllTasks();
		game.client.runAllTasks();
		assertNotNull(PreviewCache.getSnapshot(result.snapshotId()));
		assertEquals(RoomManager.previewSnapshot(game.player.level(), room), PreviewCache.getSnapshot(result.snapshotId()));
	}
}
