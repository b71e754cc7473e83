/*
 * Walks the simulator screen through its states in order. It starts idle with Simulate active,
 * then a dragged room preview has its yaw pinned into the client config file. A running simulation
 * disables Simulate, the cooldown keeps it disabled, and a last-result tooltip appears once the
 * cooldown is cleared. button finds a widget by its label, and tooltipOf hovers it for one frame
 * to read the tooltip. Simulation duration and cooldown are static config shared with other tests
 * and are restored in finally.
 */
package snownee.spacefold.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import snownee.kiwi.config.KiwiConfigManager;
import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.TestGame;
import snownee.spacefold.client.room.VoxelRoomRenderState;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.Simulate;

class SimulatorScreenTest {
	private static Button button(Game game, String text) {
		// Takes the first Button whose text matches exactly; orElseThrow fails the test when none
		// does.
		return game.client.screen.children().stream().filter(child -> child instanceof Button b && b.getMessage().getString().equals(text))
				.map(Button.class::cast).findFirst().orElseThrow();
	}

	/** The tooltip lines shown while the mouse is over the button. */
	private static List<String> tooltipOf(Game game, Button button) {
		// Two pixels inside the button's top-left corner counts as hovering it.
		game.client.setMousePosition(button.getX() + 2, button.getY() + 2);
		GuiRenderState.Tooltip tooltip = game.client.renderFrame().tooltip();
		// The mouse is parked at 0,0 afterwards, so later frames do not keep this hover.
		game.client.setMousePosition(0, 0);
		// A frame with no tooltip gives an empty list.
		return tooltip == null ? List.of() : tooltip.lines().stream().map(line -> line.text()).toList();
	}

	/** The simulator screen, and the pinned yaw of its room preview. */
	@Test
	void simulatorScreenShowsStatusAndTooltipsAndPinsTheDraggedPreview() throws Exception {
		Game game = TestGame.reset(2200);
		int room = TestGame.enterRoom(new BlockPos(2200, 64, 3));
		BlockPos inner = RoomManager.innerPos(room);
		game.useItemOn(inner, Direction.WEST);
		GuiRenderState frame = game.client.renderFrame();
		assertTrue(frame.strings().containsAll(List.of("Simulator", "Teleport", "Simulate")), frame.strings().toString());
		assertTrue(button(game, "Simulate").isActive());
		assertEquals(List.of(), tooltipOf(game, button(game, "Simulate")));

		game.tick();
		frame = game.client.renderFrame();
		// The room preview is drawn as a picture-in-picture state, which carries its on-screen
		// corner.
		VoxelRoomRenderState preview = (VoxelRoomRenderState) frame.picturesInPicture.stream().filter(VoxelRoomRenderState.class::isInstance).findFirst().orElseThrow();
		// A left-button press 10 pixels inside the preview's corner.
		MouseButtonEvent press = new MouseButtonEvent(preview.x0() + 10, preview.y0() + 10, 0);
		game.client.screen.mouseClicked(press, false);
		// A 20-pixel horizontal drag turns the preview; the yaw pinned after it is 75.0.
		game.client.screen.mouseDragged(press, 20, 0);
		game.client.screen.mouseReleased(press);
		game.tick();
		TestGame.clickButton("Pin rotation");
		// The pin is stored as a key=yaw entry at the end of snapshotYaws and written to the
		// config file.
		assertTrue(SpaceFoldClientConfig.snapshotYaws.endsWith("=75.0"), SpaceFoldClientConfig.snapshotYaws);
		assertTrue(Files.readString(KiwiConfigManager.getHandler(SpaceFoldClientConfig.class).file()).contains("75.0"));
		// Once pinned, the Pin rotation button is hidden.
		assertFalse(button(game, "Pin rotation").visible);

		int duration = SpaceFoldConfig.simulationDuration;
		int cooldown = SpaceFoldConfig.simulationCooldown;
		SpaceFoldConfig.simulationDuration = 1;
		try {
			TestGame.clickButton("Simulate");
			game.tick();
			// After Simulate and one tick, the player is in the simulation dimension.
			assertEquals(Simulate.DIMENSION, game.player.level().dimension());
			// Reopened while the run is on, Simulate is disabled and explains why.
			game.useItemOn(inner, Direction.WEST);
			assertFalse(button(game, "Simulate").isActive());
			assertEquals(List.of("A simulation of this room is already running."), tooltipOf(game, button(game, "Simulate")));
			game.player.closeContainer();
			// After 25 ticks the run is over, and the cooldown now blocks Simulate.
			game.tick(25);
			game.useItemOn(inner, Direction.WEST);
			assertFalse(button(game, "Simulate").isActive());
			List<String> cooling = tooltipOf(game, button(game, "Simulate"));
			// The regex accepts either 59 or 60 seconds left.
			assertTrue(cooling.size() == 1 && cooling.getFirst().matches("Simulation cooling down: (59|60) s left\\."), cooling.toString());
			// With a zero cooldown, one tick re-enables Simulate, and the tooltip then reports the
			// last run, which produced nothing.
			SpaceFoldConfig.simulationCooldown = 0;
			game.tick();
			assertTrue(button(game, "Simulate").isActive());
			assertEquals(List.of("Last result", "Simulation failed: nothing came out."), tooltipOf(game, button(game, "Simulate")));
		} finally {
			SpaceFoldConfig.simulationDuration = duration;
			SpaceFoldConfig.simulationCooldown = cooldown;
		}
	}
}
