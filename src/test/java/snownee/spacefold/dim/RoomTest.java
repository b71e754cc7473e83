/*
 * Exercises rooms in the plan dimension from entry to exit. A simulator placed in the overworld
 * opens a screen whose Teleport button builds a room and moves the player into it. Using the
 * room's inner simulator leads back out, and standing on the linked source for 20 ticks leads back
 * in. Destroying the source breaks that link. Other tests cover the `check_room` command's
 * replies, rooms built without windows together with the `placementEnabled` and
 * `confinementEnabled` settings, and `gen_rooms`, which hands out a simulator linked to a
 * generated room.
 */
package snownee.spacefold.dim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Game;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.block.entity.SimulatorBlockEntity;
import snownee.spacefold.client.SimulatorScreen;
import snownee.spacefold.network.SHighlightBlocksPacket;

class RoomTest {
	@Test
	void teleportBuildsTheRoomAndUsingItsSimulatorLeavesIt() {
		Game game = TestGame.reset(100);
		// The x of the source, 100, matches the value passed to `reset`.
		BlockPos source = new BlockPos(100, 64, 3);
		TestGame.place(source, new ItemStack(CoreModule.SIMULATOR));
		// An empty hand makes the use below open the simulator screen instead of placing an item.
		game.hold(ItemStack.EMPTY);
		game.useItemOn(source, Direction.NORTH);
		assertInstanceOf(SimulatorScreen.class, game.client.screen);
		TestGame.clickButton("Teleport");

		ServerLevel plan = game.player.level();
		assertEquals(Plan.DIMENSION, plan.dimension());
		int room = ((SimulatorBlockEntity) game.server.overworld().getBlockEntity(source)).getRoomIndex();
		BlockPos origin = Plan.roomOrigin(room);
		// The player arrives 1.5 blocks on the negative-x side of the room origin, flying.
		assertEquals(origin.getX() - 1.5, game.player.getX());
		assertTrue(game.player.getAbilities().flying);
		BlockPos inner = RoomManager.innerPos(room);
		assertTrue(CoreModule.SIMULATOR.is(plan.getBlockState(inner)));
		// The floor wall at offset (3, 0, 3) faces up, and the window at (0, 3, 3), in the x = 0
		// wall, faces east. So wall faces point into the room.
		assertEquals(Direction.UP, plan.getBlockState(origin.offset(3, 0, 3)).getValue(ChamberWallBlock.FACING));
		assertTrue(CoreModule.CHAMBER_WALL.is(plan.getBlockState(origin.offset(3, 0, 3))));
		assertTrue(CoreModule.CHAMBER_WINDOW.is(plan.getBlockState(origin.offset(0, 3, 3))));
		assertEquals(Direction.EAST, plan.getBlockState(origin.offset(0, 3, 3)).getValue(ChamberWallBlock.FACING));

		game.useItemOn(inner, Direction.WEST);
		TestGame.clickButton("Teleport");
		assertEquals(Level.OVERWORLD, game.player.level().dimension());
		// A squared distance under 4 means the player came back within 2 blocks of the source
		// block's centre.
		assertTrue(game.player.position().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(source)) < 4, game.player.position().toString());

		// Standing on the linked simulator for 20 ticks carries the player in as well.
		game.standOn(source);
		// After 19 ticks the player has not yet moved; two more ticks, 21 in all, pass the 20-tick
		// threshold and carry them into the plan.
		game.tick(19);
		assertEquals(Level.OVERWORLD, game.player.level().dimension());
		game.tick(2);
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		// This returns the player to the overworld, off the source block, so the source can be
		// broken there.
		TestGame.moveTo(game.server.overworld(), 100.5, 64, 0.5);

		game.destroyBlock(source);
		// This puts the player 2 blocks west of the inner simulator, so the use on its west face
		// reaches it again.
		TestGame.moveTo(plan, inner.getX() - 2, inner.getY(), inner.getZ());
		game.useItemOn(inner, Direction.WEST);
		TestGame.clickButton("Teleport");
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		// With the source destroyed, Teleport leaves the player in the plan and only shows a
		// broken-link overlay.
		assertEquals("[Overlay] The link to this room is broken.", game.output.getLast());
	}

	@Test
	void checkRoomAnswersEachCase() {
		Game game = TestGame.reset(400);
		int room = TestGame.enterNewRoom(400);
		BlockPos origin = Plan.roomOrigin(room);
		// A repeater placed inside the room, at (4, 2, 4), makes `check_room` report a valid room;
		// its material list then shows the repeater next to one Block of Iron.
		TestGame.place(origin.offset(4, 2, 4), new ItemStack(CoreModule.REPEATER));
		game.output.clear();
		game.chat("/spacefold check_room");
		assertEquals(List.of("[Chat] The room is valid.", "[Chat] Materials", "[Chat] Block of Iron x1", "[Chat] Repeater x1"), game.output);

		game.hold(new ItemStack(CoreModule.OPENER));
		// Opening two blocks of the x = 0 wall, at (0, 1, 1) and (0, 2, 1), makes the room
		// invalid. The reply points at highlighted blocks, one packet carries both positions, and
		// two particles are added.
		game.useItemOn(origin.offset(0, 1, 1), Direction.UP);
		game.useItemOn(origin.offset(0, 2, 1), Direction.UP);
		game.output.clear();
		int particles = game.client.particleEngine.particles().size();
		game.chat("/spacefold check_room");
		assertEquals(List.of("[Chat] The room is not valid: the highlighted blocks are not allowed."), game.output);
		assertTrue(game.player.connection.sent.getLast() instanceof SHighlightBlocksPacket packet && packet.positions().size() == 2);
		assertEquals(particles + 2, game.client.particleEngine.particles().size());

		// A point 300 blocks east of the origin lies in no room, so the command answers with "not
		// in a room".
		TestGame.moveTo(game.player.level(), origin.getX() + 300, 66, origin.getZ());
		game.output.clear();
		game.chat("/spacefold check_room");
		assertEquals(List.of("[Chat] You are not in a room."), game.output);

		List<String> console = new ArrayList<>();
		// Run from a console source with no entity at permission level 4, the command still
		// replies with exactly one message.
		game.server.getCommands().performCommand("spacefold check_room", new CommandSourceStack(game.server, null, 4, message -> console.add(message.getString())));
		assertEquals(1, console.size());
	}

	@Test
	void aRoomWithoutWindowsKeepsStraysAndPlacementInside() {
		Game game = TestGame.reset(500);
		// `roomWindows` is off only while the room is built, so (0, 3, 3), where a window
		// otherwise goes, holds a plain chamber wall.
		SpaceFoldClientConfig.roomWindows = false;
		int room = TestGame.enterNewRoom(500);
		SpaceFoldClientConfig.roomWindows = true;
		ServerLevel plan = game.player.level();
		BlockPos origin = Plan.roomOrigin(room);
		assertTrue(CoreModule.CHAMBER_WALL.is(plan.getBlockState(origin.offset(0, 3, 3))));
		BlockPos outside = origin.offset(-4, 2, 2);
		// While `placementEnabled` is on, placing at (-4, 2, 2), outside the room box, leaves air;
		// with it off, the same placement goes through.
		TestGame.place(outside, new ItemStack(CoreModule.REPEATER));
		assertTrue(plan.getBlockState(outside).isAir());
		SpaceFoldConfig.placementEnabled = false;
		TestGame.place(outside, new ItemStack(CoreModule.REPEATER));
		SpaceFoldConfig.placementEnabled = true;
		assertTrue(CoreModule.REPEATER.is(plan.getBlockState(outside)));

		game.player.setGameMode(GameType.CREATIVE);
		// A creative player 40 blocks east at y 70 stays in the plan, but in the same column at y
		// 2 they are sent to the overworld.
		TestGame.moveTo(plan, origin.getX() + 40, 70, origin.getZ());
		game.tick();
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		TestGame.moveTo(plan, origin.getX() + 40, 2, origin.getZ());
		game.tick();
		assertEquals(Level.OVERWORLD, game.player.level().dimension());

		game.player.setGameMode(GameType.SURVIVAL);
		// Back in survival, the player re-enters through the overworld simulator at (500, 64, 3).
		// With `confinementEnabled` off, standing outside the room is allowed; once it is back on,
		// the next tick sends them out.
		game.useItemOn(new BlockPos(500, 64, 3), Direction.NORTH);
		TestGame.clickButton("Teleport");
		SpaceFoldConfig.confinementEnabled = false;
		TestGame.moveTo(plan, origin.getX() + 40, 70, origin.getZ());
		game.tick();
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		SpaceFoldConfig.confinementEnabled = true;
		game.tick();
		assertEquals(Level.OVERWORLD, game.player.level().dimension());
	}

	@Test
	void genRoomsPlacesATreeAndGivesALinkedSimulator() {
		Game game = TestGame.reset(550);
		// `gen_rooms 3` puts a simulator in slot 0 that names the generated room, announces the
		// count and room in chat, and carries a result whose snapshot id is that room's preview
		// id.
		game.chat("/spacefold gen_rooms 3");
		ItemStack stack = game.player.getInventory().getItem(0);
		assertTrue(CoreModule.SIMULATOR.is(stack));
		int room = stack.get(DataComponents.BLOCK_ENTITY_DATA).copyTagWithoutId().getIntOr("room", -1);
		assertTrue(game.output.getLast().matches("\\[Chat] Generated 3 rooms from snapshot \\d+ into room " + room + "\\."), game.output.getLast());
		assertEquals(RoomSnapshot.previewId(room), stack.get(CoreModule.SIMULATION_RESULT.get()).snapshotId());
		ServerLevel plan = game.server.getLevel(Plan.DIMENSION);
		// The generated room's simulator is placed at the room's inner position.
		assertEquals(RoomManager.innerPos(room), RoomManager.simulatorPos(plan, room));
		RoomSnapshot preview = RoomManager.previewSnapshot(plan, room);
		// Palettes are compared as sets, so their order may differ between the stored preview and
		// a fresh capture; block counts must match exactly.
		assertEquals(java.util.Set.copyOf(preview.palette()), java.util.Set.copyOf(RoomManager.captureSnapshot(plan, room).palette()));
		assertEquals(preview.blocks().size(), RoomManager.captureSnapshot(plan, room).blocks().size());
	}
}
