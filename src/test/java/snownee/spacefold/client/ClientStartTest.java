/*
 * Checks, in the shared test game, what the client start registers: the factory screen for the
 * factory menu, the cube and beam particle providers, the simulation HUD element, two
 * picture-in-picture renderer factories and the V key for details. It also checks that the client
 * command export_atlas prints a single line about the paint atlas.
 */
package snownee.spacefold.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.main.Game;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;

class ClientStartTest {
	@Test
	void clientStartRegistersScreensParticlesHudRenderersKeyAndCommand() {
		Game game = TestGame.get();
		assertInstanceOf(FactoryScreen.class, MenuScreens.create(CoreModule.FACTORY_MENU.get(), game.client, 99, Component.empty()));
		// Clears the screen so that later tests in the shared game start with none open.
		game.client.setScreen(null);
		assertNotNull(ParticleProviderRegistry.getInstance().get(CoreModule.CUBE.get()));
		assertNotNull(ParticleProviderRegistry.getInstance().get(CoreModule.BEAM.get()));
		assertTrue(HudElementRegistry.elements().stream().anyMatch(SimulationHud.class::isInstance));
		assertEquals(2, PictureInPictureRendererRegistry.factories().size());
		assertEquals(GLFW.GLFW_KEY_V, KeyMappingHelper.getBoundKeyOf(ViewDetailsKey.KEY).getValue());

		// Only the lines the command adds after this count are checked.
		int before = game.output.size();
		game.chat("/spacefoldc export_atlas");
		List<String> lines = game.output.subList(before, game.output.size());
		assertEquals(1, lines.size());
		assertTrue(lines.getFirst().contains("paint atlas"), lines.getFirst());
	}
}
