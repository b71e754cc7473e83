package snownee.spacefold;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.client.main.Game;

/**
 * The game that the tests play in: started once per test run through the example's start code,
 * with the development environment on, in a fresh folder.
 */
public final class TestGame {
	private static Game game;

	private TestGame() {
	}

	public static synchronized Game get() {
		if (game == null) {
			System.setProperty("fabric.development", "true");
			try {
				game = Game.start(Files.createTempDirectory("spacefold-test"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return game;
	}
}
