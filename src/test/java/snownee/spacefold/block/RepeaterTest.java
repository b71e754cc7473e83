/*
 * Places repeaters and factories through the test game and checks a repeater's item and energy
 * storages. The checks cover which sides accept what, that aborted nested transactions are undone,
 * that one transaction cannot overfill a buffer, and that the throttle rises above one half when
 * inputs are fed steadily, with the output going to the factory in front as materials. Picking and
 * breaking the block keep its SimulationResult. A second test checks that a wet sponge clears
 * painted faces and that using a canvas copies its picture onto the face the canvas is on.
 */
package snownee.spacefold.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.Object2DoubleMaps;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import snownee.spacefold.CoreModule;
import snownee.spacefold.TestGame;
import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.block.entity.RepeaterBlockEntity;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.paint.FacePaint;
import snownee.spacefold.paint.RepeaterPaints;

import team.reborn.energy.api.EnergyStorage;

import xerca.xercapaint.CanvasType;
import xerca.xercapaint.entity.EntityCanvas;

class RepeaterTest {
	@Test
	void aRepeaterTurnsItsInputsIntoOutputsAndKeepsItsData() {
		Game game = TestGame.reset(900);
		Level level = game.player.level();
		// second lies directly north of first, at z 4, so it is the block in front of the
		// repeater.
		BlockPos first = new BlockPos(900, 64, 5);
		BlockPos second = new BlockPos(900, 64, 4);
		// The player looks south, so the repeater faces back north, towards the second.
		game.player.setYRot(0);
		// The first repeater turns 2 iron ingots into 4 amethyst shards.
		TestGame.place(first, TestGame.repeater(TestGame.result(Items.IRON_INGOT, 2, Items.AMETHYST_SHARD, 4)));
		TestGame.place(second, new ItemStack(CoreModule.FACTORY));
		// This template has no rates and asks for 100 shards as materials, so the factory keeps
		// counting the shards it is given.
		ItemStack template = TestGame.repeater(new SimulationResult(SimulationResult.Rates.EMPTY, SimulationResult.Rates.EMPTY, List.of(new SimulationResult.Material(ItemVariant.of(Items.AMETHYST_SHARD), 100))));
		try (Transaction transaction = Transaction.openOuter()) {
			ItemStorage.SIDED.find(level, second, Direction.UP).insert(ItemVariant.of(template), 1, transaction);
			transaction.commit();
		}
		RepeaterBlockEntity machine = (RepeaterBlockEntity) level.getBlockEntity(first);
		Direction facing = level.getBlockState(first).getValue(RepeaterBlock.FACING);
		assertEquals(Direction.NORTH, facing);
		try (Transaction transaction = Transaction.openOuter()) {
			// The front side refuses iron and the east side refuses ender eyes; the transaction is
			// never committed, so nothing changes.
			assertEquals(0, machine.getItemStorage(facing).insert(ItemVariant.of(Items.IRON_INGOT), 10, transaction));
			assertEquals(0, machine.getItemStorage(Direction.EAST).insert(ItemVariant.of(Items.ENDER_EYE), 10, transaction));
		}
		// What a nested transaction that aborts put in is taken back, and one transaction cannot
		// fill the buffer past its capacity.
		try (Transaction transaction = Transaction.openOuter()) {
			try (Transaction nested = transaction.openNested()) {
				// The 64 ingots taken here are given back by the abort, so the outer insert can
				// take 64 again; the third insert then takes 0, the limit for one transaction.
				assertEquals(64, machine.getItemStorage(Direction.EAST).insert(ItemVariant.of(Items.IRON_INGOT), 64, nested));
			}
			assertEquals(64, machine.getItemStorage(Direction.EAST).insert(ItemVariant.of(Items.IRON_INGOT), 64, transaction));
			assertEquals(0, machine.getItemStorage(Direction.EAST).insert(ItemVariant.of(Items.IRON_INGOT), 64, transaction));
			transaction.commit();
		}
		BlockPos third = new BlockPos(903, 64, 5);
		// The third repeater has no items at all, only 20 energy in and 40 out.
		TestGame.place(third, TestGame.repeater(new SimulationResult(new SimulationResult.Rates(Object2DoubleMaps.emptyMap(), Object2DoubleMaps.emptyMap(), 20), new SimulationResult.Rates(Object2DoubleMaps.emptyMap(), Object2DoubleMaps.emptyMap(), 40), List.of())));
		EnergyStorage energyInput = ((RepeaterBlockEntity) level.getBlockEntity(third)).getEnergyStorage(Direction.EAST);
		try (Transaction transaction = Transaction.openOuter()) {
			try (Transaction nested = transaction.openNested()) {
				// The nested insert is aborted, and of the two later inserts only 100000 is kept,
				// as the assertion after the commit shows.
				energyInput.insert(100000, nested);
			}
			energyInput.insert(100000, transaction);
			energyInput.insert(100000, transaction);
			transaction.commit();
		}
		assertEquals(100000, energyInput.getAmount());
		// Two ingots every 20 ticks, ten times over; together with the 64 already buffered, this
		// keeps the first repeater supplied.
		for (int second1 = 0; second1 < 10; second1++) {
			try (Transaction transaction = Transaction.openOuter()) {
				ItemStorage.SIDED.find(level, first, Direction.EAST).insert(ItemVariant.of(Items.IRON_INGOT), 2, transaction);
				transaction.commit();
			}
			game.tick(20);
		}
		assertTrue(machine.getThrottle() > 0.5, "throttle " + machine.getThrottle());
		// The factory in front took the amethyst the repeater gave as materials.
		assertTrue(((FactoryBlockEntity) level.getBlockEntity(second)).materialProgresses().getFirst().provided() > 10);

		// An extract taken back by a nested abort leaves the stock, and a view sees what was taken
		// through it before.
		level.removeBlock(second, false);
		game.tick(40);
		ItemVariant shard = ItemVariant.of(Items.AMETHYST_SHARD);
		Storage<ItemVariant> outputs = machine.getItemStorage(facing);
		long stock = outputs.iterator().next().getAmount();
		try (Transaction transaction = Transaction.openOuter()) {
			try (Transaction nested = transaction.openNested()) {
				// The aborted extract leaves the stock, and the committed one takes a single
				// shard, hence stock - 1.
				assertEquals(1, outputs.extract(shard, 1, nested));
			}
			assertEquals(1, outputs.extract(shard, 1, transaction));
			transaction.commit();
		}
		assertEquals(stock - 1, outputs.iterator().next().getAmount());
		try (Transaction transaction = Transaction.openOuter()) {
			// A view sees what was already taken through it in this transaction: from stock - 1 it
			// gives 1, then stock - 2 more, which empties it; nothing is committed.
			StorageView<ItemVariant> view = outputs.iterator().next();
			assertEquals(1, view.extract(shard, 1, transaction));
			assertEquals(stock - 2, view.extract(shard, stock, transaction));
		}
		EnergyStorage energyOutput = ((RepeaterBlockEntity) level.getBlockEntity(third)).getEnergyStorage(facing);
		long stored = energyOutput.getAmount();
		try (Transaction transaction = Transaction.openOuter()) {
			try (Transaction nested = transaction.openNested()) {
				// An aborted extract of everything stored; the outer transaction can still take
				// all of it, and a second try gets 0.
				energyOutput.extract(stored, nested);
			}
			assertEquals(stored, energyOutput.extract(stored, transaction));
			assertEquals(0, energyOutput.extract(stored, transaction));
		}

		// A pick with block data copies the repeater's result onto the stack.
		ItemStack picked = game.pickBlock(first, true);
		assertEquals(machine.getResult(), picked.get(CoreModule.SIMULATION_RESULT.get()));
		game.destroyBlock(first);
		// Breaking drops an item entity within one block of the repeater, and that item still
		// carries a result.
		assertNotNull(level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(first.getX() - 1, first.getY() - 1, first.getZ() - 1, first.getX() + 2, first.getY() + 2, first.getZ() + 2)).getFirst().getItem().get(CoreModule.SIMULATION_RESULT.get()));
	}

	@Test
	void aWetSpongeClearsAFaceAndACanvasIsCopiedOntoOne() {
		Game game = TestGame.reset(950);
		Level level = game.player.level();
		BlockPos pos = new BlockPos(950, 64, 4);
		ItemStack painted = TestGame.repeater(TestGame.result(Items.IRON_INGOT, 1, Items.AMETHYST_SHARD, 1));
		// A picture of the full pixel count, placed on the model's UP face of the stack before
		// placing.
		FacePaint picture = new FacePaint(new int[FacePaint.PIXEL_COUNT], 0);
		painted.set(CoreModule.REPEATER_PAINT.get(), RepeaterPaints.of(Map.of(Direction.UP, picture)));
		game.player.setYRot(0);
		TestGame.place(pos, painted);
		RepeaterBlockEntity machine = (RepeaterBlockEntity) level.getBlockEntity(pos);
		// Facing north, the model's top is the world's north face.
		game.hold(new ItemStack(Items.WET_SPONGE));
		// A wet sponge used on the world's north face clears every painted face and shows
		// falling-water particles.
		game.useItemOn(pos, Direction.NORTH);
		assertTrue(machine.getPaints().isEmpty());
		assertTrue(level.addedParticles.stream().anyMatch(particle -> particle.options() == ParticleTypes.FALLING_WATER));

		int[] pixels = new int[FacePaint.PIXEL_COUNT];
		// A single set pixel is enough to show that the picture was copied.
		pixels[0] = 0xFF112233;
		EntityCanvas.PICTURES.put("canvas-1", new EntityCanvas.Picture(pixels));
		// The canvas hangs facing east one block east of the repeater, at its height, so its
		// picture goes to the repeater's east face.
		EntityCanvas canvas = new EntityCanvas(level, "canvas-1", CanvasType.SMALL, Direction.EAST, 0);
		canvas.setPos(pos.getX() + 1.5, pos.getY(), pos.getZ() + 0.5);
		level.addFreshEntity(canvas);
		// Using the canvas removes it and paints the model face that FacingRotation.toModel gives
		// for world east on a north-facing repeater.
		game.useEntity(canvas);
		assertTrue(canvas.isRemoved());
		assertEquals(0xFF112233, machine.getPaints().get(snownee.spacefold.paint.FacingRotation.toModel(Direction.NORTH, Direction.EAST)).pixels()[0]);
	}
}
