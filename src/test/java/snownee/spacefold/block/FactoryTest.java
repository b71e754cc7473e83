/*
 * Drives factory blocks through the shared test game. A template is loaded into a factory through
 * the Fabric item storage API, and materials and energy are fed in; the test then checks each
 * error code, that an aborted nested transaction is rolled back, and the beam particle and chime
 * when a copy reaches a second factory, as well as the two menu buttons. A second test opens the
 * repeater configuration menu by packet and checks that setting or shift-clicking slots rewrites
 * the held template's SimulationResult in place. Both tests build from MADE.
 */
package snownee.spacefold.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.client.DetailsScreen;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.menu.RepeaterMenu;
import snownee.spacefold.network.CRepeaterConfigPacket;
import snownee.spacefold.particle.BeamParticleOptions;

import team.reborn.energy.api.EnergyStorage;

import snownee.kiwi.network.KPacketSender;

class FactoryTest {
	/**
	 * One iron ingot in and one amethyst shard out, with no energy and no materials.
	 */
	private static final SimulationResult MADE = TestGame.result(Items.IRON_INGOT, 1, Items.AMETHYST_SHARD, 1);

	/**
	 * The outer transaction is committed so the insert is kept; the amount actually taken is not
	 * checked.
	 */
	private static void insert(Level level, BlockPos pos, ItemStack stack) {
		try (Transaction transaction = Transaction.openOuter()) {
			ItemStorage.SIDED.find(level, pos, Direction.UP).insert(ItemVariant.of(stack), stack.getCount(), transaction);
			transaction.commit();
		}
	}

	/**
	 * Empties the factory first so that only this template is in it, inserts it from above, and
	 * ticks once so the factory can set the error code that is returned.
	 */
	private static int errorWith(Level level, BlockPos pos, ItemStack template) {
		FactoryBlockEntity factory = (FactoryBlockEntity) level.getBlockEntity(pos);
		factory.clearContent();
		insert(level, pos, template);
		TestGame.get().tick();
		return factory.getErrorCode();
	}

	@Test
	void aFactoryMakesARepeaterIntoAnotherAndReportsEachError() {
		Game game = TestGame.reset(1000);
		Level level = game.player.level();
		// The receiver stands five blocks east on the same row, so the block later set at x 1003
		// lies between the two.
		BlockPos maker = new BlockPos(1000, 64, 2);
		BlockPos receiver = new BlockPos(1005, 64, 2);
		TestGame.place(maker, new ItemStack(CoreModule.FACTORY));
		// Same rates as MADE, but two iron ingots must be provided as materials before a copy can
		// be made.
		SimulationResult withMaterials = new SimulationResult(MADE.inputs(), MADE.outputs(), List.of(new SimulationResult.Material(ItemVariant.of(Items.IRON_INGOT), 2)));
		// A repeater without a result reports ERROR_NO_RESULT.
		assertEquals(FactoryBlockEntity.ERROR_NO_RESULT, errorWith(level, maker, new ItemStack(CoreModule.REPEATER)));
		// A result built with Optional.of("x") is expected to report ERROR_FAILED.
		assertEquals(FactoryBlockEntity.ERROR_FAILED, errorWith(level, maker, TestGame.repeater(new SimulationResult(MADE.inputs(), MADE.outputs(), List.of(), Optional.of("x"), 1))));
		ItemStack roomSide = new ItemStack(CoreModule.SIMULATOR);
		roomSide.set(CoreModule.ROOM_SIDE.get(), true);
		// A simulator stack marked ROOM_SIDE gives ERROR_ROOM_SIDE, and the plain ingot on the
		// next line gives ERROR_INVALID.
		assertEquals(FactoryBlockEntity.ERROR_ROOM_SIDE, errorWith(level, maker, roomSide));
		assertEquals(FactoryBlockEntity.ERROR_INVALID, errorWith(level, maker, new ItemStack(Items.IRON_INGOT)));

		// After the error cases, the real template is loaded into an emptied factory.
		FactoryBlockEntity factory = (FactoryBlockEntity) level.getBlockEntity(maker);
		factory.clearContent();
		insert(level, maker, TestGame.repeater(withMaterials));
		game.tick();
		// What a nested transaction that aborts gave or took is undone, though the outer one commits.
		try (Transaction transaction = Transaction.openOuter()) {
			// The nested transaction inserts the two ingots, extracts the template and adds
			// energy, then closes without commit, so all three are undone; the assertions after
			// the outer commit check each one.
			try (Transaction nested = transaction.openNested()) {
				ItemStorage.SIDED.find(level, maker, Direction.UP).insert(ItemVariant.of(Items.IRON_INGOT), 2, nested);
				ItemStorage.SIDED.find(level, maker, Direction.UP).extract(ItemVariant.of(factory.getItem(FactoryBlockEntity.TEMPLATE_SLOT)), 1, nested);
				EnergyStorage.SIDED.find(level, maker, Direction.UP).insert(10000, nested);
			}
			transaction.commit();
		}
		assertEquals(0, factory.materialProgresses().getFirst().provided());
		assertEquals(0, EnergyStorage.SIDED.find(level, maker, Direction.UP).getAmount());
		assertTrue(CoreModule.REPEATER.is(factory.getItem(FactoryBlockEntity.TEMPLATE_SLOT)));
		// This time the two ingots and the energy are given for real, in committed transactions.
		insert(level, maker, new ItemStack(Items.IRON_INGOT, 2));
		try (Transaction transaction = Transaction.openOuter()) {
			EnergyStorage.SIDED.find(level, maker, Direction.UP).insert(10000, transaction);
			transaction.commit();
		}
		// After 120 ticks the copy can be sent, but there is no other factory yet, so the error is
		// ERROR_NO_RECEIVER.
		game.tick(120);
		assertEquals(FactoryBlockEntity.ERROR_NO_RECEIVER, factory.getErrorCode());
		TestGame.place(receiver, new ItemStack(CoreModule.FACTORY));
		// An iron block one above the row, between maker and receiver, turns the error into
		// ERROR_OBSTRUCTED.
		level.setBlock(new BlockPos(1003, 65, 2), Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
		game.tick(10);
		assertEquals(FactoryBlockEntity.ERROR_OBSTRUCTED, factory.getErrorCode());
		level.removeBlock(new BlockPos(1003, 65, 2), false);
		// Once the block is removed, 21 ticks let the copy reach the receiver: a repeater whose
		// result equals withMaterials, sent with a beam particle and an amethyst chime.
		game.tick(21);
		ItemStack made = ((FactoryBlockEntity) level.getBlockEntity(receiver)).getItem(FactoryBlockEntity.TEMPLATE_SLOT);
		assertTrue(CoreModule.REPEATER.is(made));
		assertEquals(withMaterials, made.get(CoreModule.SIMULATION_RESULT.get()));
		assertTrue(level.addedParticles.stream().anyMatch(particle -> particle.options() instanceof BeamParticleOptions));
		assertTrue(level.playedSounds.stream().anyMatch(sound -> sound.sound() == SoundEvents.AMETHYST_BLOCK_CHIME));

		// The menu: button 0 shows the details, button 1 makes one at once for a creative player.
		game.hold(ItemStack.EMPTY);
		game.useItemOn(maker, Direction.NORTH);
		// Button 0 acts on the client; runAllTasks handles the queued client work before the
		// screen is checked.
		game.client.gameMode.handleInventoryButtonClick(game.player.containerMenu.containerId, 0);
		game.client.runAllTasks();
		assertInstanceOf(DetailsScreen.class, game.client.screen);
		game.client.setScreen(null);
		// A fresh empty factory at z 7 is there to receive the copy made by button 1.
		TestGame.place(new BlockPos(1000, 64, 7), new ItemStack(CoreModule.FACTORY));
		game.player.setGameMode(GameType.CREATIVE);
		game.useItemOn(maker, Direction.NORTH);
		// Button 1, pressed as a creative player, makes a copy without materials; 11 ticks let it
		// reach the new factory.
		game.client.gameMode.handleInventoryButtonClick(game.player.containerMenu.containerId, 1);
		game.tick(11);
		assertTrue(CoreModule.REPEATER.is(((FactoryBlockEntity) level.getBlockEntity(new BlockPos(1000, 64, 7))).getItem(FactoryBlockEntity.TEMPLATE_SLOT)));
	}

	@Test
	void configuringATemplateRewritesItsResult() {
		Game game = TestGame.reset(1050);
		game.player.setGameMode(GameType.CREATIVE);
		// The template is put in inventory slot 3, and the packet names that slot, so the menu
		// edits this very stack.
		ItemStack template = TestGame.repeater(MADE);
		game.player.getInventory().setItem(3, template);
		KPacketSender.sendToServer(new CRepeaterConfigPacket(3));
		// Lets the server handle the packet and open the RepeaterMenu before the menu is read.
		game.server.runAllTasks();
		RepeaterMenu menu = (RepeaterMenu) game.player.containerMenu;
		// Three ender eyes set into slot 20 add an ender eye output at 3, while the shard output
		// stays at 1 and the inputs are unchanged.
		menu.getSlot(20).setByPlayer(new ItemStack(Items.ENDER_EYE, 3));
		SimulationResult edited = template.get(CoreModule.SIMULATION_RESULT.get());
		assertEquals(3, edited.outputs().items().getDouble(ItemVariant.of(Items.ENDER_EYE)));
		assertEquals(1, edited.outputs().items().getDouble(ItemVariant.of(Items.AMETHYST_SHARD)));
		assertEquals(MADE.inputs(), edited.inputs());

		// A shift-click merges onto the shard row and rewrites the result; the template itself stays put.
		game.player.getInventory().setItem(4, new ItemStack(Items.AMETHYST_SHARD, 2));
		// Slot 85 shows the two shards put in inventory slot 4; shift-clicking it merges them onto
		// the shard row, so 1 + 2 = 3.
		TestGame.quickMove(85);
		assertEquals(3, template.get(CoreModule.SIMULATION_RESULT.get()).outputs().items().getDouble(ItemVariant.of(Items.AMETHYST_SHARD)));
		// Shift-clicking the template's own slot must leave the same stack object in slot 3 and
		// keep the same menu open.
		TestGame.quickMove(84);
		assertTrue(game.player.getInventory().getItem(3) == template && menu == game.player.containerMenu);
	}
}
