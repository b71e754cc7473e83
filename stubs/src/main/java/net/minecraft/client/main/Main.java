// The stand-in game's start, the example: starts the game with the mod (files in the folder given as
// the first argument, "run" by default), then reads standard input. A line starting with "/" is the
// player's chat command; a number ticks the game that many times; anything else is said in chat.
// After each line the game ticks once and what reached the player is printed: chat and overlay
// lines, and the HUD's text when it changed. It ends at end of input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws IOException {
		Game game = Game.start(Path.of(args.length > 0 ? args[0] : "run"));
		int printed = 0;
		String hud = "";
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while (game.client.isRunning() && (line = input.readLine()) != null) {
			line = line.strip();
			if (line.matches("\\d+")) {
				game.tick(Integer.parseInt(line));
			} else if (!line.isEmpty()) {
				game.chat(line);
			}
			game.tick();
			while (printed < game.output.size()) {
				System.out.println(game.output.get(printed++));
			}
			String shown = String.join(" | ", game.client.renderFrame().strings());
			if (!shown.equals(hud)) {
				hud = shown;
				System.out.println("[HUD] " + hud);
			}
		}
		game.stop();
	}
}
