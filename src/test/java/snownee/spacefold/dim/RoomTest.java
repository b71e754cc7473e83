package snownee.spacefold.dim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.block.entity.SimulatorBlockEntity;
import snownee.spacefold.client.SimulatorScreen;

class RoomTest {
	@Test
	void teleportBuildsTheRoomAndUsingItsSimulatorLeavesIt() {
		Game game = TestGame.reset(100);
		BlockPos source = new BlockPos(100, 64, 3);
		TestGame.place(source, new ItemStack(CoreModule.SIMULATOR));
		game.hold(ItemStack.EMPTY);
		game.useItemOn(source, Direction.NORTH);
		assertInstanceOf(SimulatorScreen.class, game.client.screen);
		TestGame.clickButton("Teleport");

		ServerLevel plan = game.player.level();
		assertEquals(Plan.DIMENSION, plan.dimension());
		int room = ((SimulatorBlockEntity) game.server.overworld().getBlockEntity(source)).getRoomIndex();
		BlockPos origin = Plan.roomOrigin(room);
		assertEquals(origin.getX() - 1.5, game.player.getX());
		assertTrue(game.player.getAbilities().flying);
		BlockPos inner = RoomManager.innerPos(room);
		assertTrue(CoreModule.SIMULATOR.is(plan.getBlockState(inner)));
		assertEquals(Direction.UP, plan.getBlockState(origin.offset(3, 0, 3)).getValue(ChamberWallBlock.FACING));
		assertTrue(CoreModule.CHAMBER_WALL.is(plan.getBlockState(origin.offset(3, 0, 3))));
		assertTrue(CoreModule.CHAMBER_WINDOW.is(plan.getBlockState(origin.offset(0, 3, 3))));
		assertEquals(Direction.EAST, plan.getBlockState(origin.offset(0, 3, 3)).getValue(ChamberWallBlock.FACING));

		game.useItemOn(inner, Direction.WEST);
		TestGame.clickButton("Teleport");
		assertEquals(Level.OVERWORLD, game.player.level().dimension());
		assertTrue(game.player.position().distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(source)) < 4, game.player.position().toString());

		game.destroyBlock(source);
		TestGame.moveTo(plan, inner.getX() - 2, inner.getY(), inner.getZ());
		game.useItemOn(inner, Direction.WEST);
		TestGame.clickButton("Teleport");
		assertEquals(Plan.DIMENSION, game.player.level().dimension());
		assertEquals("[Overlay] The link to this room is broken.", game.output.getLast());
		assertEquals(11, SpaceFoldConfig.roomSize);
	}
}
