/*
 * Tests client feedback for rooms: the HUD shown while a simulation runs, and the cube particles
 * that check_room puts on interfaces. Both tests build a room with TestGame.enterRoom and place
 * blocks by offsets from RoomManager.roomOrigin. particleVertices collects whatever particles lie
 * in a box around a point, and FactoryClientTest shares it to count beam vertices.
 */
package snownee.spacefold.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.Camera;
import net.minecraft.client.main.Game;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.TestGame;
import snownee.spacefold.client.particle.CubeParticle;
import snownee.spacefold.dim.RoomManager;
import team.reborn.energy.api.EnergyStorage;

class RoomClientTest {
	/** The HUD during a run. */
	@Test
	void hudShowsTheProgressAndRatesOfTheRun() {
		Game game = TestGame.reset(2600);
		BlockPos source = new BlockPos(2600, 64, 3);
		int room = TestGame.enterRoom(source);
		BlockPos origin = RoomManager.roomOrigin(room);
		// A factory at origin + (1, 1, 3), one block east of where the opener is used next.
		TestGame.place(origin.offset(1, 1, 3), new ItemStack(CoreModule.FACTORY));
		game.hold(new ItemStack(CoreModule.OPENER));
		game.useItemOn(origin.offset(0, 1, 3), Direction.WEST);
		game.hold(ItemStack.EMPTY);
		// An empty hand on the room's inner position opens the screen whose Simulate button is
		// clicked below.
		game.useItemOn(RoomManager.innerPos(room), Direction.WEST);
		int duration = SpaceFoldConfig.simulationDuration;
		// simulationDuration is static config shared by every test, so it is shortened here and
		// restored in finally even when an assertion fails.
		SpaceFoldConfig.simulationDuration = 2;
		try {
			TestGame.clickButton("Simulate");
			for (int i = 0; i < 20; i++) {
				try (Transaction transaction = Transaction.openOuter()) {
					// Each of the 20 ticks, 100 energy goes into the source block's west side in a
					// committed transaction.
					EnergyStorage.SIDED.find(game.server.overworld(), source, Direction.WEST).insert(100, transaction);
					transaction.commit();
				}
				game.tick();
			}
			List<String> hud = game.client.renderFrame().strings();
			// There are five lines: the title, progress, the inputs heading with its energy rate,
			// and an outputs heading with no entries. The list itself is the failure message.
			assertEquals(5, hud.size(), hud.toString());
			assertEquals("Simulation", hud.get(0));
			assertTrue(hud.get(1).matches("Progress: \\d+%"), hud.get(1));
			assertEquals("Inputs", hud.get(2));
			assertTrue(hud.get(3).matches("Energy: \\d+\\.\\d E/s"), hud.get(3));
			assertEquals("Outputs", hud.get(4));
			// Thirty more ticks pass under the shortened duration before it is restored.
			game.tick(30);
		} finally {
			SpaceFoldConfig.simulationDuration = duration;
		}
	}

	/** Highlight cubes. */
	@Test
	void checkRoomHighlightsTheInterfacesOfAnOverloadedFaceWithCubes() {
		Game game = TestGame.reset(2620);
		int room = TestGame.enterRoom(new BlockPos(2620, 64, 3));
		BlockPos origin = RoomManager.roomOrigin(room);
		game.hold(new ItemStack(CoreModule.OPENER));
		game.useItemOn(origin.offset(0, 3, 3), Direction.WEST);
		// Two openings two blocks apart on z, both at x 0 and used from the west.
		game.useItemOn(origin.offset(0, 3, 5), Direction.WEST);
		game.chat("/spacefold check_room");
		game.tick();
		List<Vec3> cubes = game.client.particleEngine.particles().stream().filter(CubeParticle.class::isInstance).map(CubeParticle.class::cast)
				.map(particle -> new Vec3(particle.getX(), particle.getY(), particle.getZ())).toList();
		// One cube sits at the center of each opened block, in this order.
		assertEquals(List.of(Vec3.atCenterOf(origin.offset(0, 3, 3)), Vec3.atCenterOf(origin.offset(0, 3, 5))), cubes);

		List<BufferBuilder.Vertex> vertices = particleVertices(game, cubes.getFirst());
		// Both cubes lie within 16 blocks of the first one, so the frame holds 288 vertices for
		// each of the two.
		assertEquals(2 * 288, vertices.size());
		// Masking off the top byte compares only RGB with the highlight color.
		assertTrue(vertices.stream().allMatch(vertex -> (vertex.color & 0xFFFFFF) == RoomManager.HIGHLIGHT_COLOR));
	}

	/** The vertices the client's particles submit for a frame seen from camera (a 32-block box around it). */
	static List<BufferBuilder.Vertex> particleVertices(Game game, Vec3 position) {
		// The camera and frustum are centered on position. An identity view matrix and a ±16
		// orthographic projection make the frustum a 32-block axis-aligned cube, so only particles
		// inside it are extracted.
		Camera camera = new Camera();
		camera.setPosition(position);
		Frustum frustum = new Frustum(new Matrix4f(), new Matrix4f().ortho(-16, 16, -16, 16, -16, 16));
		frustum.prepare(position.x, position.y, position.z);
		SubmitNodeStorage storage = new SubmitNodeStorage();
		CameraRenderState cameraState = new CameraRenderState();
		cameraState.pos = position;
		// Particles are extracted at partial tick 0, and each state submits into the one storage
		// with the camera position set. The result is every vertex of the submitted custom
		// geometry.
		game.client.particleEngine.extract(frustum, camera, 0).forEach(state -> state.submit(storage, cameraState));
		return storage.customGeometry().stream().flatMap(geometry -> geometry.vertices().stream()).toList();
	}
}
