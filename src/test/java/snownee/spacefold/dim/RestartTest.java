/*
 * Checks that room data outlives a server restart. Each test records values before
 * `restartServer`, then reads them again from the reloaded server and compares. The first test
 * covers the room count, a stored simulation result, a generated room's preview snapshot, the
 * inner simulator block and the overworld simulator's link. The second checks that a player caught
 * in the copy keeps spectator mode over the restart and gets back the creative mode they had
 * before the copy when they teleport out.
 */
package snownee.spacefold.dim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.entity.SimulatorBlockEntity;

class RestartTest {
	@Test
	void roomsResultsAndSnapshotsSurviveARestart() {
		Game game = TestGame.reset(600);
		int room = TestGame.enterNewRoom(600);
		TestGame.simulate(room);
		// 320 ticks is the span after which `SimulationTest` finds the run finished and its result
		// stored, so `simulationResult` below reads a finished run.
		game.tick(320);
		game.chat("/spacefold gen_rooms 2");
		// The generated room's index comes from the "room" entry in the block entity data of the
		// simulator that `gen_rooms` puts in slot 0; -1 means the entry is missing.
		int generated = game.player.getInventory().getItem(0).get(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA).copyTagWithoutId().getIntOr("room", -1);
		ServerLevel plan = game.server.getLevel(Plan.DIMENSION);
		SimulationResult result = RoomManager.simulationResult(plan, room);
		RoomSnapshot preview = RoomManager.previewSnapshot(plan, generated);
		int rooms = RoomManager.roomCount(plan);

		game.restartServer();
		// The level is looked up again after the restart so that the assertions read the reloaded
		// state rather than the reference held from before.
		plan = game.server.getLevel(Plan.DIMENSION);
		assertEquals(rooms, RoomManager.roomCount(plan));
		assertEquals(result, RoomManager.simulationResult(plan, room));
		assertNotNull(preview);
		assertEquals(preview, RoomManager.previewSnapshot(plan, generated));
		assertTrue(CoreModule.SIMULATOR.is(plan.getBlockState(RoomManager.innerPos(room))));
		assertEquals(room, ((SimulatorBlockEntity) game.server.overworld().getBlockEntity(new BlockPos(600, 64, 3))).getRoomIndex());
	}

	@Test
	void theModeBeforeTheCopyComesBackAfterARestart() {
		Game game = TestGame.reset(650);
		game.player.setGameMode(GameType.CREATIVE);
		int room = TestGame.enterNewRoom(650);
		TestGame.simulate(room);
		// Starting a simulation puts the player into spectator mode even though they were
		// creative.
		assertEquals(GameType.SPECTATOR, game.player.gameMode());

		game.restartServer();
		// The restart alone does not restore the earlier mode: the player is still in the copy
		// dimension and still a spectator.
		assertEquals(Simulate.DIMENSION, game.player.level().dimension());
		assertEquals(GameType.SPECTATOR, game.player.gameMode());
		BlockPos inner = RoomManager.innerPos(room);
		// This puts the player 1.5 blocks west of the inner simulator so they can use its west
		// face; teleporting out from there is what brings creative mode back.
		TestGame.moveTo(game.player.level(), inner.getX() - 1.5, inner.getY(), inner.getZ() + 0.5);
		game.useItemOn(inner, Direction.WEST);
		TestGame.clickButton("Teleport");
		assertEquals(Level.OVERWORLD, game.player.level().dimension());
		assertEquals(GameType.CREATIVE, game.player.gameMode());
	}
}
