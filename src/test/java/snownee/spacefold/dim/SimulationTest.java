/*
 * Drives full simulation runs. A test builds a room with interfaces, a repeater carrying a stored
 * result and a redstone block, starts a run, and feeds iron into the overworld source simulator
 * every tick for 320 ticks. It then checks the redstone timing, the rates packet, the player's
 * return and the stored result. Other tests cover refusal of two interfaces on one face, the
 * failure of an empty run, the cooldown refusal, and failure when a room block changes mid-run.
 * The shared static `game` must be set by `reset` before `openInterface` is called.
 */
package snownee.spacefold.dim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMaps;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.SimulationRedstoneBlock;
import snownee.spacefold.network.SHighlightBlocksPacket;
import snownee.spacefold.network.SSimulationRatesPacket;

class SimulationTest {
	/**
	 * Each test assigns this first, and the helper methods read it.
	 */
	private static Game game;

	/** The player turns the wall at the room offset into an interface with the opener. */
	private static void openInterface(int room, int x, int y, int z) {
		game.hold(new ItemStack(CoreModule.OPENER));
		game.useItemOn(Plan.roomOrigin(room).offset(x, y, z), Direction.UP);
	}

	/**
	 * This builds rates with one item, no fluids and 0 as the last field; it is used for the
	 * repeater's inputs (2 iron) and outputs (40 amethyst).
	 */
	private static SimulationResult.Rates rates(ItemVariant item, double rate) {
		var map = new Object2DoubleLinkedOpenHashMap<ItemVariant>();
		map.put(item, rate);
		return new SimulationResult.Rates(map, Object2DoubleMaps.emptyMap(), 0);
	}

	@Test
	void runFeedsTheCopyCountsOutputsAndStoresTheResult() {
		game = TestGame.reset(200);
		game.player.setGameMode(GameType.CREATIVE);
		int room = TestGame.enterNewRoom(200);
		BlockPos origin = Plan.roomOrigin(room);
		// This opens one interface in the x = 0 wall at (0, 1, 1) and one in the floor at (1, 0,
		// 1), so each is alone on its face.
		openInterface(room, 0, 1, 1);
		openInterface(room, 1, 0, 1);
		ItemStack repeater = new ItemStack(CoreModule.REPEATER);
		repeater.set(CoreModule.SIMULATION_RESULT.get(), new SimulationResult(rates(ItemVariant.of(Items.IRON_INGOT), 2), rates(ItemVariant.of(Items.AMETHYST_SHARD), 40), List.of()));
		// Looking straight up sets the facing the repeater is placed with at (1, 1, 1).
		game.player.setXRot(-90);
		game.hold(repeater);
		game.useItemOn(origin.offset(1, 1, 1), Direction.UP);
		game.hold(new ItemStack(CoreModule.SIMULATION_REDSTONE));
		game.useItemOn(origin.offset(3, 1, 3), Direction.UP);
		TestGame.simulate(room);

		ServerLevel copy = game.player.level();
		assertEquals(Simulate.DIMENSION, copy.dimension());
		assertEquals(GameType.SPECTATOR, game.player.gameMode());
		ServerLevel overworld = game.server.overworld();
		BlockPos source = new BlockPos(200, 64, 3);
		boolean[] powered = new boolean[3];
		// The readings at ticks 40, 150 and 270 land in slots 0, 1 and 2 through `tick / 110`:
		// 40/110 = 0, 150/110 = 1, 270/110 = 2.
		for (int tick = 0; tick < 320; tick++) {
			// Each insert is first tried in a nested transaction that aborts, as a pipe does.
			try (Transaction transaction = Transaction.openOuter()) {
				try (Transaction simulated = transaction.openNested()) {
					ItemStorage.SIDED.find(overworld, source, Direction.WEST).insert(ItemVariant.of(Items.IRON_INGOT), 1, simulated);
				}
				// The real insert commits one iron per tick into the west side of the source
				// simulator.
				ItemStorage.SIDED.find(overworld, source, Direction.WEST).insert(ItemVariant.of(Items.IRON_INGOT), 1, transaction);
				transaction.commit();
			}
			game.tick();
			if (tick == 40 || tick == 150 || tick == 270) {
				powered[tick / 110] = copy.getBlockState(origin.offset(3, 1, 3)).getValue(SimulationRedstoneBlock.POWERED);
			}
		}
		assertFalse(powered[0]);
		assertTrue(powered[1]);
		assertFalse(powered[2]);
		assertTrue(game.player.connection.sent.stream().anyMatch(SSimulationRatesPacket.class::isInstance));

		// After the loop the run has ended: the player is back in the plan with the creative mode
		// set before the run, and the repeater's spot in the copy is air.
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		assertEquals(GameType.CREATIVE, game.player.gameMode());
		assertTrue(copy.getBlockState(origin.offset(1, 1, 1)).isAir());
		SimulationResult result = RoomManager.simulationResult(game.player.level(), room);
		assertFalse(result.failed(), result.toString());
		// The copy takes no more than the 2 a second its repeater uses.
		double taken = result.inputs().items().getDouble(ItemVariant.of(Items.IRON_INGOT));
		assertTrue(taken > 0 && taken <= 2, result.toString());
		// The stored outputs must show at least 2 amethyst, and the tier must be 2.
		assertTrue(result.outputs().items().getDouble(ItemVariant.of(Items.AMETHYST_SHARD)) >= 2, result.toString());
		assertEquals(2, result.tier());
		assertTrue(result.hasSnapshot());
	}

	@Test
	void simulateRefusesInvalidAndCoolingRoomsAndAnEmptyRunFails() {
		game = TestGame.reset(300);
		int room = TestGame.enterNewRoom(300);
		openInterface(room, 0, 1, 1);
		// Both interfaces sit on the west face, so `simulate` is refused, and both positions are
		// highlighted.
		openInterface(room, 0, 3, 3);
		TestGame.simulate(room);
		assertEquals("[Overlay] Only one interface per face: west", game.output.getLast());
		assertTrue(game.player.connection.sent.getLast() instanceof SHighlightBlocksPacket packet && packet.positions().size() == 2);

		game.hold(new ItemStack(CoreModule.OPENER));
		// A second opener use on (0, 3, 3) turns it back into wall, so the run starts; with
		// nothing inside the room, it fails after 320 ticks.
		game.useItemOn(Plan.roomOrigin(room).offset(0, 3, 3), Direction.UP);
		TestGame.simulate(room);
		assertEquals(Simulate.DIMENSION, game.player.level().dimension());
		game.tick(320);
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		assertEquals("[Overlay] Simulation failed: nothing came out.", game.output.getLast());
		// The screen shows Simulate inactive while cooling down; a press that still arrives is refused.
		game.useItemOn(RoomManager.innerPos(room), Direction.WEST);
		// Button id 2 is sent straight to the server without going through the screen; the regex
		// accepts 0 to 69 seconds left.
		game.client.gameMode.handleInventoryButtonClick(game.player.containerMenu.containerId, 2);
		assertTrue(game.output.getLast().matches("\\[Overlay] Simulation cooling down: [1-6]?\\d s left\\."), game.output.getLast());
	}

	@Test
	void runWhoseBlocksChangeFails() {
		game = TestGame.reset(350);
		int room = TestGame.enterNewRoom(350);
		// The room floor block under the repeater is removed 100 ticks into the run, which makes
		// the run fail when it ends.
		BlockPos block = Plan.roomOrigin(room).offset(2, 1, 2);
		TestGame.place(block.above(), new ItemStack(CoreModule.REPEATER));
		TestGame.simulate(room);
		game.tick(100);
		game.player.level().removeBlock(block, false);
		game.tick(220);
		assertEquals("[Overlay] Simulation failed: the room's blocks changed during the run.", game.output.getLast());
	}
}
