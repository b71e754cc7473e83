/*
 * Tests the details screen, which opens when the view-details key is held over a result stack in a
 * factory screen. openDetails builds that setup, optionally with a room holding a repeater so that
 * the screen has a room graph and preview. The tests render frames through the test client and
 * check the graph, the materials list, the tooltip image, the sky render passes, the configure
 * button and the room preview cache. TestGame.passMillis advances the stopped client clock to
 * finish timed animations, and each test uses its own x so that their blocks don't overlap.
 */
package snownee.spacefold.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;

import org.joml.Vector2f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.TestGame;
import snownee.spacefold.client.room.VoxelRoomRenderState;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.RoomSnapshot;

class DetailsScreenTest {
	/** A creative player opens the details of a result stack from a factory screen; with room, the result is that of a room with a repeater inside. */
	static DetailsScreen openDetails(Game game, int x, boolean room) {
		TestGame.reset(x);
		game.player.setGameMode(GameType.CREATIVE);
		BlockPos factory = new BlockPos(x, 64, 3);
		// Without a room this stays -1 and is passed on to resultStack as it is.
		int snapshotId = -1;
		if (room) {
			// The room's simulator goes at z 6; inside the room the repeater stands at (2, 1, 2)
			// and the factory at (4, 1, 2) from the room origin.
			int index = TestGame.enterRoom(new BlockPos(x, 64, 6));
			BlockPos origin = RoomManager.roomOrigin(index);
			ItemStack repeater = ViewDetailsTest.resultStack(CoreModule.REPEATER, -1);
			TestGame.place(origin.offset(2, 1, 2), repeater);
			factory = origin.offset(4, 1, 2);
			// The room's own simulator is opened and closed before the room's preview id is taken.
			game.useItemOn(RoomManager.innerPos(index), Direction.WEST);
			game.player.closeContainer();
			snapshotId = RoomSnapshot.previewId(index);
		}
		TestGame.place(factory, new ItemStack(CoreModule.FACTORY));
		// The result stack goes in slot 0 while empty slot 8 is selected, so using the factory
		// opens its screen with an empty hand.
		game.player.getInventory().setItem(0, ViewDetailsTest.resultStack(CoreModule.SIMULATOR, snapshotId));
		game.player.getInventory().setSelectedSlot(8);
		game.tick();
		game.useItemOn(factory, Direction.NORTH);
		// Hover menu slot 28 and hold the key; advancing the clock 350 ms lets the hold open the
		// details screen.
		ViewDetailsTest.hover(game, 28);
		ViewDetailsTest.holdKey(game);
		TestGame.passMillis(350);
		DetailsScreen screen = assertInstanceOf(DetailsScreen.class, game.client.screen);
		if (room) {
			// With a room, the Space tab is opened, and a frame and a tick follow before the
			// screen is returned.
			clickText(game, "Space");
			game.client.renderFrame();
			game.tick();
		}
		return screen;
	}

	static void clickText(Game game, String text) {
		// Renders a frame to find where the text was drawn, then clicks 2 pixels inside its start;
		// orElseThrow fails the test if the text is not drawn.
		GuiRenderState.Text at = game.client.renderFrame().texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
		MouseButtonEvent click = new MouseButtonEvent(at.x() + 2, at.y() + 2, 0);
		game.client.screen.mouseClicked(click, false);
		game.client.screen.mouseReleased(click);
	}

	/** The details screen. */
	@Test
	void detailsScreenDrawsTheRoomGraphAndTheMaterialsAndClosesAnimated() {
		Game game = TestGame.get();
		DetailsScreen screen = openDetails(game, 2450, true);
		GuiRenderState frame = game.client.renderFrame();
		assertEquals(1, frame.picturesInPicture.stream().filter(VoxelRoomRenderState.class::isInstance).count());
		// Scroll at this point on the graph; 1000 ms later the repeater's node is drawn as an
		// item.
		screen.mouseScrolled(213, 140, 0, -3);
		TestGame.passMillis(1000);
		frame = game.client.renderFrame();
		assertTrue(frame.items.stream().anyMatch(item -> CoreModule.REPEATER.is(item.stack())), frame.items.toString());

		clickText(game, "Materials");
		frame = game.client.renderFrame();
		assertTrue(frame.strings().containsAll(List.of("Block of Iron", "x12")), frame.strings().toString());
		assertTrue(frame.items.stream().anyMatch(item -> item.x() == 427 - 6 - 20 + 2 && CoreModule.SIMULATOR.is(item.stack())));

		// Escape starts an animated close: one tick later the screen is still open, and only after
		// another 350 ms does it go away.
		screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE, 0, 0));
		game.tick();
		assertEquals(screen, game.client.screen);
		TestGame.passMillis(350);
		game.tick();
		assertNull(game.client.screen);
	}

	/** The tooltip image. */
	@Test
	void hoveredRoomNodeShowsTheSimulationTooltipImage() {
		Game game = TestGame.get();
		DetailsScreen screen = openDetails(game, 2470, true);
		game.client.renderFrame();
		screen.mouseScrolled(213, 140, 0, -3);
		TestGame.passMillis(1000);
		// The repeater node's pose maps its local origin to screen coordinates, where the mouse is
		// then placed.
		GuiRenderState.Item node = game.client.renderFrame().items.stream().filter(item -> CoreModule.REPEATER.is(item.stack())).findFirst().orElseThrow();
		Vector2f center = node.pose().transformPosition(new Vector2f(0, 0));
		game.client.setMousePosition(center.x, center.y);
		GuiRenderState frame = game.client.renderFrame();
		assertInstanceOf(SimulationTooltip.class, frame.tooltip().image().orElseThrow());
		assertTrue(frame.items.stream().anyMatch(item -> item.stack().is(Items.IRON_INGOT)));
		assertTrue(frame.items.stream().anyMatch(item -> item.stack().is(Items.AMETHYST_SHARD)));
		// The tooltip shows iron and shard items with the strings 2 and 0.5.
		assertTrue(frame.strings().containsAll(List.of("2", "0.5")), frame.strings().toString());
		// The mouse and screen are reset because the game is shared with the other tests.
		game.client.setMousePosition(0, 0);
		game.client.setScreen(null);
	}

	/** The sky behind the details screen and its settings. */
	@Test
	void skyBehindTheDetailsScreenDrawsStarsAndFogAndShootingStarsWhileEachIsOn() {
		Game game = TestGame.get();
		openDetails(game, 2490, false);
		game.client.renderFrame();
		// With both settings on, the sky draws three labelled passes in this order.
		assertEquals(List.of("SpaceFold star field", "SpaceFold fog volume", "SpaceFold shooting stars"), skyPasses());
		// Another renderer grows the shared quad indices, which closes the old buffer.
		RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS).getBuffer(100000);
		// The frame after the buffer grew must still render.
		game.client.renderFrame();
		SpaceFoldClientConfig.roomFogVolume = false;
		SpaceFoldClientConfig.roomShootingStars = false;
		// The settings are static, so finally turns them back on even if the assertion fails.
		try {
			game.client.renderFrame();
			assertEquals(List.of("SpaceFold star field"), skyPasses());
		} finally {
			SpaceFoldClientConfig.roomFogVolume = true;
			SpaceFoldClientConfig.roomShootingStars = true;
		}
		game.client.setScreen(null);
	}

	private static List<String> skyPasses() {
		return RenderSystem.getDevice().renderPasses().stream().map(RenderPass::label).filter(label -> label.startsWith("SpaceFold")).toList();
	}

	/** The repeater configure screen, opened from the details screen. */
	@Test
	void configureButtonOpensTheRepeaterScreenWithTheResultInItsRows() {
		Game game = TestGame.get();
		openDetails(game, 2510, false);
		// A click at this point in the details screen opens the RepeaterScreen.
		MouseButtonEvent click = new MouseButtonEvent(427 - 6 - 10, 240 - 6 - 10, 0);
		game.client.screen.mouseClicked(click, false);
		game.tick();
		assertInstanceOf(RepeaterScreen.class, game.client.screen);
		GuiRenderState frame = game.client.renderFrame();
		assertTrue(frame.strings().contains("Configure Repeater"));
		// The rows start at (125 + 8, 9 + 18): signs, then inputs, outputs and materials after them.
		List<String> rows = frame.items.stream().filter(item -> item.y() < 9 + 18 + 6 * 18)
				.map(item -> (item.x() - 133) / 18 + (item.y() - 27) / 18 * 9 + ":" + item.stack().getCount() + " " + item.stack().getHoverName().getString()).toList();
		assertEquals(List.of("0:1 Inputs", "1:2 Iron Ingot", "18:1 Outputs", "19:1 Amethyst Shard", "36:1 Materials", "37:12 Block of Iron"), rows);
		game.player.closeContainer();
	}

	/** Room preview rendering and its cache (request, accept, reuse, evict). */
	@Test
	void roomPreviewIsDrawnOnceFromTheCacheAndFetchedAgainAfterEviction() {
		Game game = TestGame.get();
		openDetails(game, 2530, true);
		var renderer = game.client.guiRenderer().renderers().get(VoxelRoomRenderState.class);
		// The render count is taken before the frame, so one new render can be told apart from a
		// reused one.
		int renders = renderer.renderCount();
		GuiRenderState frame = game.client.renderFrame();
		assertEquals(1, frame.picturesInPicture.stream().filter(VoxelRoomRenderState.class::isInstance).count());
		assertEquals(renders + 1, renderer.renderCount());
		assertTrue(game.client.bufferSource().draws().stream().mapToInt(draw -> draw.vertices().size()).sum() > 0);
		game.client.renderFrame();
		// A second frame reuses the cached preview, and the render count does not change.
		assertEquals(renders + 1, renderer.renderCount());
		game.client.setScreen(null);

		int limit = SpaceFoldClientConfig.previewCacheLimit;
		// A limit of 1 means that previewing the second room leaves room for only its own preview
		// in the cache.
		SpaceFoldClientConfig.previewCacheLimit = 1;
		try {
			TestGame.moveTo(game.server.overworld(), 2533.5, 64, 0.5);
			int other = TestGame.enterRoom(new BlockPos(2533, 64, 3));
			game.useItemOn(RoomManager.innerPos(other), Direction.WEST);
			game.client.renderFrame();
			game.tick();
			game.player.closeContainer();
			BlockPos factory = RoomManager.roomOrigin(other).offset(4, 1, 2);
			TestGame.place(factory, new ItemStack(CoreModule.FACTORY));
			game.useItemOn(factory, Direction.NORTH);
			ViewDetailsTest.hover(game, 28);
			ViewDetailsTest.holdKey(game);
			TestGame.passMillis(350);
			// On the first frame the new room's preview is not there yet; after one tick it is
			// drawn.
			assertEquals(0, game.client.renderFrame().picturesInPicture.stream().filter(VoxelRoomRenderState.class::isInstance).count());
			game.tick();
			assertEquals(1, game.client.renderFrame().picturesInPicture.stream().filter(VoxelRoomRenderState.class::isInstance).count());
		} finally {
			// The limit and screen are restored even if an assertion fails, since both are shared.
			SpaceFoldClientConfig.previewCacheLimit = limit;
			game.client.setScreen(null);
		}
	}
}
