/*
 * Checks that the opener toggles room walls and interfaces in place. Used on the floor wall and on
 * a window, it turns them into an interface and an interface window that keep their facing, and it
 * spawns an end rod particle. A second use on the floor turns it back into a chamber wall that
 * still faces up.
 */
package snownee.spacefold.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.ChamberWallBlock;
import snownee.spacefold.dim.Plan;

class OpenerTest {
	@Test
	void theOpenerSwapsWallsAndInterfacesKeepingTheirFacing() {
		Game game = TestGame.reset(1100);
		int room = TestGame.enterNewRoom(1100);
		ServerLevel plan = game.player.level();
		// The floor at offset (3, 0, 3) faces up, and the window at (10, 3, 3) faces west; both
		// facings must survive each swap.
		BlockPos floor = Plan.roomOrigin(room).offset(3, 0, 3);
		BlockPos window = Plan.roomOrigin(room).offset(10, 3, 3);
		game.hold(new ItemStack(CoreModule.OPENER));
		game.useItemOn(floor, Direction.UP);
		game.useItemOn(window, Direction.UP);
		BlockState opened = plan.getBlockState(floor);
		assertTrue(CoreModule.INTERFACE.is(opened));
		assertEquals(Direction.UP, opened.getValue(ChamberWallBlock.FACING));
		assertTrue(CoreModule.INTERFACE_WINDOW.is(plan.getBlockState(window)));
		assertEquals(Direction.WEST, plan.getBlockState(window).getValue(ChamberWallBlock.FACING));
		assertTrue(plan.addedParticles.getLast().options() == ParticleTypes.END_ROD);

		game.useItemOn(floor, Direction.UP);
		assertTrue(CoreModule.CHAMBER_WALL.is(plan.getBlockState(floor)));
		assertEquals(Direction.UP, plan.getBlockState(floor).getValue(ChamberWallBlock.FACING));
	}
}
