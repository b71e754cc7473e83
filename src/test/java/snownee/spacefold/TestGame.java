package snownee.spacefold;

import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMaps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import snownee.spacefold.block.entity.SimulatorBlockEntity;
import snownee.spacefold.dim.RoomManager;
import snownee.spacefold.dim.SimulationResult;

/**
 * The game that the tests play in: started once per test run through the example's start code,
 * with the development environment on, in a fresh folder. Tests act as the player through it.
 */
public final class TestGame {
	private static Game game;

	private TestGame() {
	}

	public static synchronized Game get() {
		if (game == null) {
			System.setProperty("fabric.development", "true");
			try {
				game = Game.start(Files.createTempDirectory(Path.of("target"), "spacefold-test"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return game;
	}

	/** A fresh start for a test: the player in survival at x in the overworld, with nothing open or held. */
	public static Game reset(int x) {
		Game game = get();
		game.player.closeContainer();
		game.player.setGameMode(GameType.SURVIVAL);
		game.player.setPortalCooldown(0);
		game.player.getInventory().clearContent();
		moveTo(game.server.overworld(), x + 0.5, 64, 0.5);
		game.output.clear();
		game.tick();
		return game;
	}

	public static void moveTo(ServerLevel level, double x, double y, double z) {
		game.player.teleport(new TeleportTransition(level, new Vec3(x, y, z), Vec3.ZERO, 0, 0, Relative.ROTATION, TeleportTransition.DO_NOTHING));
	}

	/** The player places the stack's block at pos, from the block below. */
	public static void place(BlockPos pos, ItemStack stack) {
		Level level = game.player.level();
		if (level.getBlockState(pos.below()).isAir()) {
			level.setBlock(pos.below(), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		}
		game.hold(stack);
		game.useItemOn(pos.below(), Direction.UP);
	}

	/**
	 * The player, standing at x in the overworld, places a simulator and teleports through it into a
	 * new room; returns the room's index.
	 */
	public static int enterNewRoom(int x) {
		return enterRoom(new BlockPos(x, 64, 3));
	}

	/** The player presses Simulate on the room's own simulator. */
	public static void simulate(int room) {
		game.hold(ItemStack.EMPTY);
		game.useItemOn(RoomManager.innerPos(room), Direction.WEST);
		clickButton("Simulate");
	}

	/** Clicks the open screen's button with this text. */
	public static void clickButton(String text) {
		List<? extends AbstractWidget> buttons = game.client.screen.children().stream()
				.filter(child -> child instanceof Button button && button.getMessage().getString().equals(text)).map(Button.class::cast).toList();
		AbstractWidget button = buttons.getFirst();
		MouseButtonEvent click = new MouseButtonEvent(button.getX() + 1, button.getY() + 1, 0);
		var screen = game.client.screen;
		screen.mouseClicked(click, false);
		screen.mouseReleased(click);
		game.server.runAllTasks();
		game.tick();
	}

	/** A result that turns the input at its rate into the output at its rate. */
	public static SimulationResult result(Item in, double inRate, Item out, double outRate) {
		var inputs = new Object2DoubleLinkedOpenHashMap<ItemVariant>();
		inputs.put(ItemVariant.of(in), inRate);
		var outputs = new Object2DoubleLinkedOpenHashMap<ItemVariant>();
		outputs.put(ItemVariant.of(out), outRate);
		return new SimulationResult(new SimulationResult.Rates(inputs, Object2DoubleMaps.emptyMap(), 0), new SimulationResult.Rates(outputs, Object2DoubleMaps.emptyMap(), 0), List.of());
	}

	/** A repeater item carrying the result. */
	public static ItemStack repeater(SimulationResult result) {
		ItemStack stack = new ItemStack(CoreModule.REPEATER);
		stack.set(CoreModule.SIMULATION_RESULT.get(), result);
		return stack;
	}

	/** Places a simulator at source, opens it and teleports into its room; returns the room index. */
	public static int enterRoom(BlockPos source) {
		place(source, new ItemStack(CoreModule.SIMULATOR));
		game.hold(ItemStack.EMPTY);
		game.useItemOn(source, Direction.NORTH);
		clickButton("Teleport");
		return ((SimulatorBlockEntity) game.server.overworld().getBlockEntity(source)).getRoomIndex();
	}

	/** A shift-click on a slot of the open menu, as the server handles it. */
	public static void quickMove(int slot) {
		game.player.containerMenu.quickMoveStack(game.player, slot);
		game.tick();
	}

	private static long clockNanos = -1;

	/** Stops the client clock (Util.getMillis) on first use, then moves it on by millis. */
	public static void passMillis(long millis) {
		if (clockNanos < 0) {
			clockNanos = System.nanoTime();
			Util.timeSource = () -> clockNanos;
		}
		clockNanos += millis * 1_000_000L;
	}
}
