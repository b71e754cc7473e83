/*
 * Checks, through the shared test game, that starting the server registers the mod's blocks,
 * items, block entity, point of interest, data component, ticket and menu under the mod's ids and
 * creates the plan dimension, and that a room command is refused outside that dimension. A second
 * test launches a whole client in a child JVM with auto-quit on and expects it to stop by itself
 * with exit code zero. The first test relies on TestGame.reset for a known player state, while the
 * second shares nothing with the running test game.
 */
package snownee.spacefold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.main.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void serverStartRegistersTheModAndAnswersCommands() {
		// reset(0) puts the player at x 0.5 in the overworld and clears the output, so the later
		// sublist can only hold what the command printed.
		Game game = TestGame.reset(0);
		assertEquals(CoreModule.SIMULATOR.get(), BuiltInRegistries.BLOCK.getValue(SpaceFold.id("simulator")));
		assertEquals(CoreModule.SIMULATOR.asItem(), BuiltInRegistries.ITEM.getValue(SpaceFold.id("simulator")));
		assertEquals(CoreModule.OPENER.get(), BuiltInRegistries.ITEM.getValue(SpaceFold.id("opener")));
		assertEquals(CoreModule.FACTORY_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(SpaceFold.id("factory")));
		assertEquals(CoreModule.FACTORY_POI.get(), BuiltInRegistries.POINT_OF_INTEREST_TYPE.getValue(SpaceFold.id("factory")));
		assertEquals(CoreModule.SIMULATION_RESULT.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(SpaceFold.id("simulation_result")));
		assertEquals(CoreModule.SIMULATION_TICKET.get(), BuiltInRegistries.TICKET_TYPE.getValue(SpaceFold.id("simulation")));
		assertEquals(CoreModule.REPEATER_MENU.get(), BuiltInRegistries.MENU.getValue(SpaceFold.id("repeater_config")));
		assertNotNull(game.server.getLevel(net.minecraft.resources.ResourceKey.create(Registries.DIMENSION, SpaceFold.id("plan"))));

		// The output size is taken before chatting so that only the lines the command adds are
		// compared, one line here.
		int before = game.output.size();
		game.chat("/spacefold check_room");
		assertEquals(List.of("[Chat] Rooms can only be checked in the plan dimension."), game.output.subList(before, game.output.size()));
		// The refusal must leave the player where reset put them, in the overworld.
		assertEquals(Level.OVERWORLD, game.player.level().dimension());
	}

	@Test
	void exampleStartsAndAutoQuitStopsTheClient() throws Exception {
		List<String> command = new ArrayList<>();
		// The child runs on the same Java executable as the test JVM.
		command.add(ProcessHandle.current().info().command().orElseThrow());
		// Any -javaagent arguments of the test JVM are passed on so the child runs with the same
		// agents.
		ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-javaagent:")).forEach(command::add);
		// A new folder under target is the client's game folder; autoQuit makes it quit once
		// started, and the classpath is the test's own.
		command.addAll(List.of("-Dfabric.development=true", "-Dspacefold.autoQuit=true", "-cp", System.getProperty("java.class.path"),
				"net.minecraft.client.main.Main", Files.createTempDirectory(Path.of("target"), "spacefold-example").toString()));
		// The child's error stream is discarded rather than kept.
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// waitFor returns false after 60 seconds without an exit, which fails with this message;
		// exitValue is only read once the process has ended.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the client quit once started");
		assertEquals(0, process.exitValue());
	}
}
