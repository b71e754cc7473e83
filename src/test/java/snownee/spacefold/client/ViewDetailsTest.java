/*
 * Tests the hold-to-view-details key over factory screen slots, and the shift-expanded tooltip of
 * a simulation result. resultStack builds a fixed result that the tooltips and details screen echo
 * back. hover turns a slot into screen coordinates, and holdKey holds V for 450 ms, which the
 * first test shows is enough to open a screen. Both move the clock with TestGame.passMillis
 * between ticks.
 */
package snownee.spacefold.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.Object2DoubleMaps;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.dim.SimulationResult;

class ViewDetailsTest {
	static ItemStack resultStack(ItemLike item, int snapshotId) {
		ItemStack stack = new ItemStack(item);
		// Inputs are iron ingots at 2, an empty second map and 0 energy. The shift tooltip shows
		// them as Iron Ingot: 2.0/s, with no energy line for inputs.
		var inputs = new SimulationResult.Rates(Object2DoubleMaps.singleton(ItemVariant.of(Items.IRON_INGOT), 2), Object2DoubleMaps.emptyMap(), 0);
		// Outputs are amethyst shards at 0.5 with energy 40, shown as 0.5/s and 40.0 E/s.
		var outputs = new SimulationResult.Rates(Object2DoubleMaps.singleton(ItemVariant.of(Items.AMETHYST_SHARD), 0.5), Object2DoubleMaps.emptyMap(), 40);
		// Twelve iron blocks, which the details screen lists as x12 and as 0 / 12 for a template
		// in a factory.
		var materials = List.of(new SimulationResult.Material(ItemVariant.of(Items.IRON_BLOCK), 12));
		stack.set(CoreModule.SIMULATION_RESULT.get(), new SimulationResult(inputs, outputs, materials, Optional.empty(), 1, snapshotId));
		return stack;
	}

	/** Moves the mouse over the slot, draws a frame (so the screen knows the hovered slot) and returns it. */
	static GuiRenderState hover(Game game, int slot) {
		var screen = (FactoryScreen) game.client.screen;
		var at = screen.getMenu().getSlot(slot);
		// Centers the 176×166 container in a 427×240 area, so (427 − 176) / 2 = 125 and (240 −
		// 166) / 2 = 37. Adding the slot's position and 8 lands inside the slot.
		game.client.setMousePosition((427 - 176) / 2 + at.x + 8, (240 - 166) / 2 + at.y + 8);
		return game.client.renderFrame();
	}

	/** Holds the view-details key for 450 ms over what is hovered. */
	static void holdKey(Game game) {
		// Each key change is followed by a tick so the client sees it; 450 ms pass between the two
		// ticks while the key is down.
		game.client.getWindow().setKeyDown(GLFW.GLFW_KEY_V, true);
		game.tick();
		TestGame.passMillis(450);
		game.tick();
		game.client.getWindow().setKeyDown(GLFW.GLFW_KEY_V, false);
		game.tick();
	}

	/** The view-details key held over a slot. */
	@Test
	void heldKeyOpensDetailsForAResultAndConfiguresATemplateAndPressesTheFactoryButton() {
		Game game = TestGame.reset(2400);
		BlockPos factory = new BlockPos(2400, 64, 3);
		TestGame.place(factory, new ItemStack(CoreModule.FACTORY));
		game.player.setGameMode(GameType.CREATIVE);
		game.player.getInventory().setItem(0, resultStack(CoreModule.SIMULATOR, -1));
		game.player.getInventory().setItem(1, new ItemStack(CoreModule.SIMULATOR));
		game.player.getInventory().setSelectedSlot(8);
		game.tick();
		game.useItemOn(factory, Direction.NORTH);

		GuiRenderState frame = hover(game, 28);
		assertEquals("Hold View Details for details", frame.tooltip().components().getLast().getString());
		// Before the key is held, the hint line is 0xAAAAAA.
		assertEquals((Integer) 0xAAAAAA, ((MutableComponent) frame.tooltip().components().getLast()).getColor());
		game.client.getWindow().setKeyDown(GLFW.GLFW_KEY_V, true);
		game.tick();
		TestGame.passMillis(225);
		// Halfway through, at 225 ms, the hint has brightened to 0xD5D5D5.
		assertEquals((Integer) 0xD5D5D5, ((MutableComponent) game.client.renderFrame().tooltip().components().getLast()).getColor());
		TestGame.passMillis(225);
		game.tick();
		game.client.getWindow().setKeyDown(GLFW.GLFW_KEY_V, false);
		// The tick after 450 ms of holding opened the details screen.
		assertInstanceOf(DetailsScreen.class, game.client.screen);
		TestGame.passMillis(350);
		// Once another 350 ms have passed, the screen lists the result's materials.
		assertTrue(game.client.renderFrame().strings().containsAll(List.of("Block of Iron", "x12")), game.client.lastFrame().strings().toString());
		game.client.screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
		// After Escape, 350 ms and a tick, no screen is open.
		TestGame.passMillis(350);
		game.tick();
		assertNull(game.client.screen);

		game.useItemOn(factory, Direction.NORTH);
		// Slot 29 is hotbar slot 1, a simulator with no result; holding the key there opens the
		// repeater screen instead.
		hover(game, 29);
		holdKey(game);
		assertInstanceOf(RepeaterScreen.class, game.client.screen);

		game.player.closeContainer();
		game.useItemOn(factory, Direction.NORTH);
		// The result moves into the factory's template slot 0, and its details then show progress
		// toward the 12 materials.
		TestGame.quickMove(28);
		hover(game, 0);
		holdKey(game);
		assertInstanceOf(DetailsScreen.class, game.client.screen);
		TestGame.passMillis(350);
		assertTrue(game.client.renderFrame().strings().contains("0 / 12 (0%)"), game.client.lastFrame().strings().toString());
		game.client.setScreen(null);
	}

	/** Item tooltip lines. */
	@Test
	void shiftAddsTheInputAndOutputRatesToAResultTooltip() {
		Game game = TestGame.reset(2420);
		BlockPos factory = new BlockPos(2420, 64, 3);
		TestGame.place(factory, new ItemStack(CoreModule.FACTORY));
		game.player.getInventory().setItem(0, resultStack(CoreModule.SIMULATOR, -1));
		game.player.getInventory().setSelectedSlot(8);
		game.tick();
		game.useItemOn(factory, Direction.NORTH);
		// Without shift, only the item name and the hint appear.
		assertEquals(List.of("Simulator", "Hold View Details for details"), hover(game, 28).tooltip().components().stream().map(Component::getString).toList());
		game.client.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
		// Shift is released in finally, so the shared window does not keep it down if an assertion
		// fails.
		try {
			assertEquals(List.of("Simulator", "Inputs", "Iron Ingot: 2.0/s", "Outputs", "Amethyst Shard: 0.5/s", "Energy: 40.0 E/s", "Hold View Details for details"),
					hover(game, 28).tooltip().components().stream().map(Component::getString).toList());
		} finally {
			game.client.getWindow().setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
		}
		game.player.closeContainer();
	}
}
