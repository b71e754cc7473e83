/*
 * Checks the room data the simulator item carries. Picking the simulator inside a room gives a
 * stack marked ROOM_SIDE that holds the room index. Breaking the simulator outside drops a stack
 * with the same room, its custom name and a SimulationResult, in survival as well as in creative.
 * Placing is refused for the room-side stack outside its room and inside another room. Placing the
 * dropped stack elsewhere makes that spot the room's source.
 */
package snownee.spacefold.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.dim.Plan;
import snownee.spacefold.dim.RoomManager;

class SimulatorItemTest {
	/**
	 * Takes the last item entity in the block's cube and discards all of them, so the next drop at
	 * the same spot is not mixed up with this one.
	 */
	private static ItemStack dropAt(Game game, BlockPos pos) {
		var items = game.player.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1));
		ItemStack stack = items.getLast().getItem();
		items.forEach(ItemEntity::discard);
		return stack;
	}

	private static int roomOf(ItemStack stack) {
		// The room index is read from the block entity data, with -1 when it has no room entry.
		return stack.get(DataComponents.BLOCK_ENTITY_DATA).copyTagWithoutId().getIntOr("room", -1);
	}

	@Test
	void theItemCarriesTheRoomAndRefusesTheWrongSideOrRoom() {
		Game game = TestGame.reset(800);
		// enterNewRoom places the simulator at (800, 64, 3) and leaves the player inside the room.
		int room = TestGame.enterNewRoom(800);
		BlockPos inner = RoomManager.innerPos(room);
		ItemStack roomSide = game.pickBlock(inner, true);
		assertTrue(roomSide.get(CoreModule.ROOM_SIDE.get()));
		assertEquals(room, roomOf(roomSide));

		// Back in the overworld, so that the outside simulator at the same source can be named and
		// broken.
		TestGame.moveTo(game.server.overworld(), 800.5, 64, 0.5);
		BlockPos source = new BlockPos(800, 64, 3);
		((snownee.spacefold.block.entity.SimulatorBlockEntity) game.player.level().getBlockEntity(source)).setCustomName(Component.literal("Lab"));
		game.destroyBlock(source);
		ItemStack dropped = dropAt(game, source);
		assertEquals(room, roomOf(dropped));
		assertFalse(dropped.get(CoreModule.ROOM_SIDE.get()));
		assertEquals("Lab", dropped.getHoverName().getString());
		assertNotNull(dropped.get(CoreModule.SIMULATION_RESULT.get()));

		BlockPos elsewhere = new BlockPos(804, 64, 3);
		// A copy is placed so that roomSide stays whole for the last check; the block stays air
		// and an overlay explains why.
		TestGame.place(elsewhere, roomSide.copy());
		assertTrue(game.player.level().getBlockState(elsewhere).isAir());
		assertEquals("[Overlay] This simulator cannot be placed on this side of the room.", game.output.getLast());
		// The dropped stack places, and RoomManager now reports the new spot as the room's source.
		TestGame.place(elsewhere, dropped);
		assertTrue(CoreModule.SIMULATOR.is(game.player.level().getBlockState(elsewhere)));
		assertEquals(elsewhere, RoomManager.source(game.server.getLevel(Plan.DIMENSION), room).pos());

		game.player.setGameMode(GameType.CREATIVE);
		game.destroyBlock(elsewhere);
		assertEquals(room, roomOf(dropAt(game, elsewhere)));

		// roomSide belongs to the first room, so placing it inside the second one is refused with
		// its own message.
		int other = TestGame.enterNewRoom(806);
		TestGame.place(RoomManager.innerPos(other).offset(2, 0, 2), roomSide);
		assertEquals("[Overlay] This simulator belongs to another room.", game.output.getLast());
	}
}
