/*
 * Checks the NBT codecs for saved room data. `PlanRooms.CODEC` must read a blank compound as an
 * empty store, and must read a compound with its snapshot keys removed back into equal sources and
 * rooms plus an empty snapshot map. `SimulationResult.CODEC` must round-trip a fully populated
 * result and read a blank compound as empty rates, no materials, not failed, no snapshot and tier
 * 1.
 */
package snownee.spacefold.dim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

class SavedCodecsTest {
	@Test
	void planRoomsReadsMissingKeysAsEmpty() {
		// An empty compound parses without error: `nextIndex` becomes 0 and all three maps are
		// empty.
		PlanRooms empty = PlanRooms.CODEC.parse(NbtOps.INSTANCE, new CompoundTag()).getOrThrow();
		assertEquals(0, empty.nextIndex);
		assertTrue(empty.sources.isEmpty() && empty.rooms.isEmpty() && empty.snapshots.isEmpty());

		PlanRooms rooms = new PlanRooms();
		rooms.nextIndex = 3;
		rooms.sources.put(2, GlobalPos.of(Plan.DIMENSION, new BlockPos(1, 2, 3)));
		rooms.rooms.put(2, new PlanRooms.RoomData(UUID.randomUUID(), null, null, 0));
		CompoundTag tag = (CompoundTag) PlanRooms.CODEC.encodeStart(NbtOps.INSTANCE, rooms).getOrThrow();
		// Dropping these two keys from the encoded tag stands for saved data written without
		// snapshots; `snapshots` must still read as empty.
		tag.remove("snapshots");
		tag.remove("next_snapshot_id");
		PlanRooms read = PlanRooms.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow();
		assertEquals(3, read.nextIndex);
		assertEquals(rooms.sources, read.sources);
		assertEquals(rooms.rooms, read.rooms);
		assertNull(read.rooms.get(2).initiator());
		assertTrue(read.snapshots.isEmpty());
	}

	@Test
	void simulationResultRoundTripsAndDefaults() {
		var items = new Object2DoubleLinkedOpenHashMap<ItemVariant>();
		items.put(ItemVariant.of(Items.IRON_INGOT), 2.5);
		var fluids = new Object2DoubleLinkedOpenHashMap<FluidVariant>();
		fluids.put(FluidVariant.of(Fluids.WATER), 81000);
		var result = new SimulationResult(new SimulationResult.Rates(items, fluids, 0), new SimulationResult.Rates(items, fluids, 40),
				List.of(new SimulationResult.Material(ItemVariant.of(Items.END_ROD), 4)), Optional.of("tip.spacefold.x"), 2, 5);
		Tag tag = SimulationResult.CODEC.encodeStart(NbtOps.INSTANCE, result).getOrThrow();
		assertEquals(result, SimulationResult.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow());

		SimulationResult empty = SimulationResult.CODEC.parse(NbtOps.INSTANCE, new CompoundTag()).getOrThrow();
		assertEquals(new SimulationResult(SimulationResult.Rates.EMPTY, SimulationResult.Rates.EMPTY, List.of()), empty);
		assertTrue(!empty.failed() && !empty.hasSnapshot() && empty.tier() == 1);
	}
}
