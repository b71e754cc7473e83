/*
 * Checks that a repeater's face paint reaches the client in three forms. These are the decal quad
 * of a painted repeater floating in a factory, the paint-sprite quad of the placed block's model,
 * and the atlas PNG that a client command writes. A second test starts the game in a child JVM
 * with the same classpath and agents, and feeds chat commands on standard input. There,
 * export_atlas must fail before the atlas exists and succeed on the next command. paintDecal uses
 * the same extract-and-submit path as FactoryClientTest's floatingItem, but it reads custom
 * geometry UVs.
 */
package snownee.spacefold.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.renderer.v1.Renderer;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.RepeaterBlock;
import snownee.spacefold.paint.FacePaint;
import snownee.spacefold.paint.FacingRotation;
import snownee.spacefold.paint.RepeaterPaints;

class PaintClientTest {
	/**
	 * Counting pixels equal to this exact value in the exported image must find the one painted
	 * pixel and nothing else.
	 */
	private static final int COLOR = 0xFF12AB34;

	/** The paint atlas, painted faces, painted item and the exported PNG. */
	@Test
	void paintsGoIntoTheAtlasAndOntoTheRepeatersFacesAndItemAndAreExported() throws Exception {
		Game game = TestGame.reset(2700);
		// Only index 17 of the face's pixels is set; every other entry stays 0.
		int[] pixels = new int[FacePaint.PIXEL_COUNT];
		pixels[17] = COLOR;
		ItemStack painted = new ItemStack(CoreModule.REPEATER);
		// The paint goes on the repeater's local north face only.
		painted.set(CoreModule.REPEATER_PAINT.get(), RepeaterPaints.of(Map.of(Direction.NORTH, new FacePaint(pixels, 0))));

		BlockPos factory = new BlockPos(2700, 64, 3);
		TestGame.place(factory, new ItemStack(CoreModule.FACTORY));
		game.hold(painted.copy());
		game.useItemOn(factory, Direction.NORTH);
		// Hotbar slot s is menu slot 28 + s, which is 37 + s − 9; with slot 0 selected this gives
		// 28.
		TestGame.quickMove(37 + game.player.getInventory().getSelectedSlot() - 9);
		game.player.closeContainer();
		// Right after closing, before a tick, the factory submits no decal geometry.
		assertEquals(List.of(), paintDecal(game, factory));
		game.tick();
		List<float[]> decal = paintDecal(game, factory);
		// One tick later it submits one quad of four vertices.
		assertEquals(4, decal.size());

		BlockPos block = new BlockPos(2702, 64, 3);
		TestGame.place(block, painted);
		// Placing the painted block marks its section dirty, so it will be meshed again.
		assertTrue(game.client.levelRenderer.dirtySections().contains(SectionPos.asLong(block)));
		BlockState state = game.client.level.getBlockState(block);
		// The quads of the block's model, as a section mesher takes them: (face, u of the first vertex) of those with a paint sprite.
		List<String> paintQuads = new ArrayList<>();
		// Quads go into a capturing emitter and only those on the paint_slots sprite are kept; the
		// final face -> true lets no face be culled.
		game.client.getModelManager().getBlockStateModelSet().get(state).emitQuads(Renderer.get().quadEmitter(quad -> {
			if (quad.sprite() != null && quad.sprite().contents().name().equals(SpaceFold.id("block/paint_slots"))) {
				paintQuads.add(quad.cullFace() + " " + quad.u(0));
			}
		}), game.client.level, block, state, RandomSource.create(), face -> true);
		// FacingRotation turns the paint's local north into the world face it lands on for this
		// block's FACING.
		Direction north = FacingRotation.toWorld(state.getValue(RepeaterBlock.FACING), Direction.NORTH);
		// There is exactly one paint quad, on that world face, and its first u equals the decal's
		// first u, so block and item sample the same atlas spot.
		assertEquals(List.of(north + " " + decal.getFirst()[0]), paintQuads);

		game.chat("/spacefoldc export_atlas");
		Path png = game.gameDir.resolve("spacefold_paint_atlas.png");
		// The command's reply is the last line of the game's captured output, naming the absolute
		// PNG path.
		assertEquals("[Chat] Exported paint atlas to " + png.toAbsolutePath(), game.output.getLast());
		try (InputStream input = Files.newInputStream(png); NativeImage image = NativeImage.read(input)) {
			int found = 0;
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					// Every pixel is scanned; a count of 1 shows the painted pixel was exported
					// once, and the zero pixels around it never match.
					found += image.getPixel(x, y) == COLOR ? 1 : 0;
				}
			}
			assertEquals(1, found);
		}
	}

	/** The UVs of the decal the factory's floating painted repeater submits. */
	private static List<float[]> paintDecal(Game game, BlockPos factory) {
		// Extraction at partial tick 0, submitted into fresh storage. Each custom-geometry vertex
		// becomes a {u, v} pair, and the list is empty when nothing was submitted.
		var state = game.client.getBlockEntityRenderDispatcher().tryExtractRenderState(game.client.level.getBlockEntity(factory), 0, null);
		SubmitNodeStorage storage = new SubmitNodeStorage();
		game.client.getBlockEntityRenderDispatcher().submit(state, new PoseStack(), storage, new CameraRenderState());
		return storage.customGeometry().stream().flatMap(geometry -> geometry.vertices().stream()).map(vertex -> new float[] {vertex.u, vertex.v}).toList();
	}

	/** export_atlas in the example, before and after the atlas exists. */
	@Test
	void exampleReportsTheMissingAtlasThenExportsItOnceTicked() throws Exception {
		// A fresh directory under target serves as the child game's directory, where the PNG is
		// expected.
		Path dir = Files.createTempDirectory(Path.of("target"), "spacefold-example");
		List<String> command = new ArrayList<>();
		command.add(ProcessHandle.current().info().command().orElseThrow());
		// This JVM's -javaagent arguments are passed on, so the child runs with the same agents.
		ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-javaagent:")).forEach(command::add);
		// Development mode, the same classpath, and the game's main class with the temp directory
		// as its argument.
		command.addAll(List.of("-Dfabric.development=true", "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", dir.toString()));
		// Stderr is discarded, so only stdout lines are compared.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		process.getOutputStream().write("/spacefoldc export_atlas\n/spacefoldc export_atlas\n".getBytes());
		// Closing stdin ends the command input after the two lines.
		process.getOutputStream().close();
		// readAllBytes returns only once the child closes stdout, so the lines are complete before
		// the wait. The wait then fails the test if the child has not exited within 60 seconds.
		List<String> lines = new String(process.getInputStream().readAllBytes()).lines().toList();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		Path png = dir.resolve("spacefold_paint_atlas.png");
		// The first command reports an error because the atlas is not ready; the second exports.
		assertEquals(List.of("[Error] Failed to export paint atlas: Paint atlas is not ready yet", "[Chat] Exported paint atlas to " + png.toAbsolutePath()), lines);
		assertTrue(Files.size(png) > 0);
	}
}
