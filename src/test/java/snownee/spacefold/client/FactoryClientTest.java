/*
 * Drives the factory screen and block renderer of a test game through one scenario: a template
 * with no result, then a template with an empty result that is powered until it produces, then a
 * space-key press in creative. slotBlitsV reads back which rows of the factory texture the screen
 * used for its 32-wide slot art in a given frame. floatingItem extracts and submits the factory's
 * block-entity render state to read where the floating item sits. Each check follows a tick or
 * renderFrame, so it sees the state that call left.
 */
package snownee.spacefold.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.client.particle.BeamParticle;
import snownee.spacefold.dim.SimulationResult;
import team.reborn.energy.api.EnergyStorage;

class FactoryClientTest {
	private static final String TEXTURE = "spacefold:textures/gui/container/factory.png";

	/** The v at which the slot frame (first) and the progress fill (second, if any) were drawn. */
	private static List<Float> slotBlitsV(GuiRenderState frame) {
		// Blit v is stored normalized, so multiplying by 256 gives the pixel row. Filtering on
		// this texture and width 32 keeps only the slot art, so the list's size tells whether a
		// fill was drawn.
		return frame.blits.stream().filter(blit -> blit.texture().toString().equals(TEXTURE) && blit.width() == 32).map(blit -> blit.v0() * 256).toList();
	}

	/** Where the factory's floating item was submitted, relative to the block. */
	private static Vector3f floatingItem(Game game, BlockPos pos) {
		// Extraction uses partial tick 0, and submitting into a fresh storage collects only this
		// block's items.
		BlockEntityRenderState state = game.client.getBlockEntityRenderDispatcher().tryExtractRenderState(game.client.level.getBlockEntity(pos), 0, null);
		SubmitNodeStorage storage = new SubmitNodeStorage();
		game.client.getBlockEntityRenderDispatcher().submit(state, new PoseStack(), storage, new CameraRenderState());
		// getFirst throws if nothing was submitted, so the factory must be showing an item when
		// this is called.
		return storage.items().getFirst().pose().getTranslation(new Vector3f());
	}

	/** The factory screen, the factory beam and the factory renderer (its item kept still, shaken on production). */
	@Test
	void factoryScreenShowsErrorAndProgressAndCreativeSpaceBeamsARepeaterOver() {
		Game game = TestGame.reset(2300);
		BlockPos factory = new BlockPos(2300, 64, 3);
		BlockPos receiver = new BlockPos(2303, 64, 3);
		TestGame.place(factory, new ItemStack(CoreModule.FACTORY));
		TestGame.place(receiver, new ItemStack(CoreModule.FACTORY));
		game.hold(new ItemStack(CoreModule.SIMULATOR));
		game.useItemOn(factory, Direction.NORTH);
		FactoryScreen screen = assertInstanceOf(FactoryScreen.class, game.client.screen);
		// Menu slot 28 is the first hotbar slot (PaintClientTest computes it as 37 + selected −
		// 9), so this shift-moves that slot's item into the factory.
		TestGame.quickMove(28);
		game.tick();
		// The mouse is placed so the rendered frame carries the tooltip checked below; its last
		// line holds the message.
		game.client.setMousePosition(213, 80);
		GuiRenderState frame = game.client.renderFrame();
		// With no result on the template there is a single 32-wide blit at v 66 and no fill.
		assertEquals(List.of(66f), slotBlitsV(frame));
		assertEquals("The template has no simulation result.", frame.tooltip().components().getLast().getString());

		// Factory slot 0 is the template slot, the same one read from the receiver at the end;
		// moving it out frees it for the template built next.
		TestGame.quickMove(0);
		ItemStack template = new ItemStack(CoreModule.SIMULATOR);
		// An empty result has no input or output rates and no materials, yet it still lets the
		// factory run below.
		template.set(CoreModule.SIMULATION_RESULT.get(), new SimulationResult(SimulationResult.Rates.EMPTY, SimulationResult.Rates.EMPTY, List.of()));
		game.hold(template);
		TestGame.quickMove(28);
		// Before any production the item rests at x and z 0.5, 1.25 above the block's origin.
		assertEquals(new Vector3f(0.5f, 1.25f, 0.5f), floatingItem(game, factory));
		try (Transaction transaction = Transaction.openOuter()) {
			// Energy goes in through the bottom face. Without the commit, the insert would be
			// rolled back when the outer transaction closes.
			EnergyStorage.SIDED.find(game.server.overworld(), factory, Direction.DOWN).insert(10_000, transaction);
			transaction.commit();
		}
		game.tick(50);
		frame = game.client.renderFrame();
		// After 50 ticks the frame is drawn at v 0, and a second blit at 33 + 16 = 49 draws the
		// progress fill.
		assertEquals(List.of(0f, 33f + 16), slotBlitsV(frame));

		game.player.setGameMode(GameType.CREATIVE);
		game.tick();
		// In creative, space on the open factory screen spawns a beam particle on the client.
		screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_SPACE, 0, 0));
		assertTrue(game.client.particleEngine.particles().stream().anyMatch(BeamParticle.class::isInstance));
		game.tick();
		// Seen from the center of the block above the factory, inside particleVertices' 32-block
		// box, the beam submits vertices.
		assertTrue(RoomClientTest.particleVertices(game, Vec3.atCenterOf(factory.above())).size() > 0);
		// Once producing, the floating item is shaken off its resting offset.
		assertNotEquals(new Vector3f(0.5f, 1.25f, 0.5f), floatingItem(game, factory));
		game.tick(10);
		// Ten more ticks deliver a repeater into the receiving factory's slot 0.
		assertTrue(CoreModule.REPEATER.is(((FactoryBlockEntity) game.server.overworld().getBlockEntity(receiver)).getItem(0)));
	}
}
