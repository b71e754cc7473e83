/*
 * Presents the SimulationResult component of an item stack as a 54-slot container, so players can
 * edit it by moving items. The constructor lays out inputs, outputs and materials into three
 * 17-slot bands, each after a sign. Every change through setItem, removeItem, removeItemNoUpdate
 * or clearContent calls rebuild, which reads the bands back and writes a new component onto the
 * source stack. Fluids appear as buckets, one bucket per BUCKET_AMOUNT of rate. Energy, tier and
 * snapshot id are copied from the original result because no slot holds them.
 */
package snownee.spacefold.menu;

import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.dim.SimulationResult;

/**
 * Editable view of a stack's {@link SimulationResult} on a 54-slot inventory.
 * Slots 0, 18 and 36 are fixed signs, followed by the inputs (1-17), outputs (19-35)
 * and materials (37-53); every edit is written back to the stack.
 */
public class RepeaterContainer implements Container {

	/**
	 * One bucket's worth of fluid amount, used to convert fluid rates to bucket counts and back.
	 */
	public static final int BUCKET_AMOUNT = 81000;

	private final NonNullList<ItemStack> items = NonNullList.withSize(54, ItemStack.EMPTY);
	/**
	 * With a null source, base stays null, nothing is filled in and rebuild writes nothing.
	 */
	private final @Nullable ItemStack source;
	private final @Nullable SimulationResult base;
	/**
	 * Set when a band runs out of its 17 slots while filling. Because rebuild reads only the
	 * slots, a later edit writes back only what is shown.
	 */
	private boolean truncated;

	public RepeaterContainer(@Nullable ItemStack source) {
		this.source = source;
		this.base = source == null ? null : source.get(CoreModule.SIMULATION_RESULT.get());
		if (base != null) {
			fillRates(1, base.inputs());
			fillRates(19, base.outputs());
			fillMaterials(37, base.materials());
		}
	}

	public static boolean isSign(int slot) {
		return slot == 0 || slot == 18 || slot == 36;
	}

	public static ItemStack signStack(int slot) {
		// Any slot other than 0 and 18 gets the materials key.
		String key = slot == 0 ? "gui.spacefold.inputs" : slot == 18 ? "gui.spacefold.outputs" : "gui.spacefold.materials";
		ItemStack stack = new ItemStack(Items.OAK_SIGN);
		stack.set(DataComponents.CUSTOM_NAME, Component.translatable(key));
		return stack;
	}

	public boolean wasTruncated() {
		return truncated;
	}

	/**
	 * Places items first, then fluids, each continuing from where the previous one ended. Item
	 * rates are rounded to whole counts, and fluids with a non-positive rate or no bucket item are
	 * skipped.
	 */
	private void fillRates(int start, SimulationResult.Rates rates) {
		int end = start + 17;
		int slot = start;
		for (Object2DoubleMap.Entry<ItemVariant> entry : rates.items().object2DoubleEntrySet()) {
			slot = fillVariant(end, slot, entry.getKey(), (int) Math.round(entry.getDoubleValue()));
		}
		for (Object2DoubleMap.Entry<FluidVariant> entry : rates.fluids().object2DoubleEntrySet()) {
			double rate = entry.getDoubleValue();
			if (rate <= 0) {
				continue;
			}
			Item bucket = entry.getKey().getFluid().getBucket();
			if (bucket == Items.AIR) {
				continue;
			}
			// Rounds to whole buckets but shows at least one. A rate of 40500 gives round(0.5)=1,
			// 202500 gives round(2.5)=3, and 10000 gives round(0.12)=0, which is raised to 1.
			int buckets = Math.max(1, (int) Math.round(rate / BUCKET_AMOUNT));
			slot = fillVariant(end, slot, ItemVariant.of(bucket), buckets);
		}
	}

	private void fillMaterials(int start, List<SimulationResult.Material> materials) {
		int end = start + 17;
		int slot = start;
		for (SimulationResult.Material material : materials) {
			slot = fillVariant(end, slot, material.item(), material.count());
		}
	}

	/**
	 * Splits count over consecutive slots, each up to the item's max stack size, stopping before
	 * end, and returns the next free slot. A count of zero or less still shows one item. For
	 * example, 150 of a 64-stack item starting at slot 1 fills 64, 64 and 22 into slots 1 to 3 and
	 * returns 4.
	 */
	private int fillVariant(int end, int slot, ItemVariant variant, int count) {
		ItemStack probe = variant.toStack(1);
		int max = probe.getMaxStackSize();
		int remaining = Math.max(1, count);
		while (remaining > 0 && slot < end) {
			int amount = Math.min(remaining, max);
			items.set(slot, probe.copyWithCount(amount));
			remaining -= amount;
			slot++;
		}
		if (remaining > 0) {
			truncated = true;
		}
		return slot;
	}

	/**
	 * Maps a filled bucket back to its fluid. Empty buckets and other items return null and are
	 * counted as plain items.
	 */
	private static @Nullable FluidVariant fluidOf(ItemStack stack) {
		if (stack.getItem() instanceof BucketItem bucket) {
			Fluid fluid = bucket.getContent();
			if (fluid != Fluids.EMPTY) {
				return FluidVariant.of(fluid);
			}
		}
		return null;
	}

	/**
	 * Reads the 17 slots from start and sums counts per variant. Buckets add BUCKET_AMOUNT each to
	 * the fluid map, so two stacks of 3 water buckets give 6 * 81000 = 486000. Energy is left at 0
	 * here, and rebuild supplies it. Linked maps keep slot order.
	 */
	private SimulationResult.Rates collectRates(int start) {
		Object2DoubleMap<ItemVariant> itemRates = new Object2DoubleLinkedOpenHashMap<>();
		Object2DoubleMap<FluidVariant> fluidRates = new Object2DoubleLinkedOpenHashMap<>();
		for (int slot = start; slot < start + 17; slot++) {
			ItemStack stack = items.get(slot);
			if (stack.isEmpty()) {
				continue;
			}
			FluidVariant fluid = fluidOf(stack);
			if (fluid != null) {
				fluidRates.mergeDouble(fluid, stack.getCount() * (double) BUCKET_AMOUNT, Double::sum);
			} else {
				itemRates.mergeDouble(ItemVariant.of(stack), stack.getCount(), Double::sum);
			}
		}
		return new SimulationResult.Rates(itemRates, fluidRates, 0);
	}

	/**
	 * Merges stacks of the same variant into one Material in first-seen order, so 64 and 22 of one
	 * item become a single entry of 86.
	 */
	private List<SimulationResult.Material> collectMaterials(int start) {
		Map<ItemVariant, Integer> map = new LinkedHashMap<>();
		for (int slot = start; slot < start + 17; slot++) {
			ItemStack stack = items.get(slot);
			if (!stack.isEmpty()) {
				map.merge(ItemVariant.of(stack), stack.getCount(), Integer::sum);
			}
		}
		List<SimulationResult.Material> materials = new ArrayList<>();
		for (Map.Entry<ItemVariant, Integer> entry : map.entrySet()) {
			materials.add(new SimulationResult.Material(entry.getKey(), entry.getValue()));
		}
		return materials;
	}

	/**
	 * Rebuilds the whole component from the current slots after every edit instead of patching it.
	 * Failure is reset to empty. Without base, it uses energy 0, tier 1 and NO_SNAPSHOT.
	 */
	private void rebuild() {
		setChanged();
		if (source == null) {
			return;
		}
		SimulationResult.Rates inputs = collectRates(1);
		SimulationResult.Rates outputs = collectRates(19);
		source.set(CoreModule.SIMULATION_RESULT.get(), new SimulationResult(
				new SimulationResult.Rates(inputs.items(), inputs.fluids(), base == null ? 0 : base.inputs().energy()),
				new SimulationResult.Rates(outputs.items(), outputs.fluids(), base == null ? 0 : base.outputs().energy()),
				collectMaterials(37),
				Optional.empty(),
				base == null ? 1 : base.tier(),
				base == null ? SimulationResult.NO_SNAPSHOT : base.snapshotId()));
	}

	@Override
	public int getContainerSize() {
		return 54;
	}

	@Override
	public boolean isEmpty() {
		for (ItemStack stack : items) {
			if (!stack.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ItemStack getItem(int slot) {
		if (isSign(slot)) {
			// Builds a fresh named sign on each call, so changes to the returned stack are lost.
			return signStack(slot);
		}
		return items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int count) {
		if (isSign(slot) || count <= 0) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = items.get(slot);
		if (stack.isEmpty()) {
			return ItemStack.EMPTY;
		}
		// split shrinks the stored stack in place, so rebuild sees the reduced count.
		ItemStack taken = stack.split(count);
		rebuild();
		return taken;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		if (isSign(slot)) {
			return ItemStack.EMPTY;
		}
		ItemStack stack = items.get(slot);
		items.set(slot, ItemStack.EMPTY);
		rebuild();
		return stack;
	}

	@Override
	public void setItem(int slot, ItemStack itemStack) {
		// Writes to sign slots are dropped, which keeps the layout fixed.
		if (isSign(slot)) {
			return;
		}
		items.set(slot, itemStack);
		rebuild();
	}

	@Override
	public void setChanged() {
	}

	@Override
	public boolean stillValid(Player player) {
		// Stays valid while the player still has the source. The hand checks compare by reference
		// to the same stack object.
		return source == null || player.getInventory().contains(source) || player.getMainHandItem() == source
				|| player.getOffhandItem() == source;
	}

	@Override
	public void clearContent() {
		// Sign slots are skipped, and one rebuild runs after the whole clear.
		for (int slot = 0; slot < 54; slot++) {
			if (!isSign(slot)) {
				items.set(slot, ItemStack.EMPTY);
			}
		}
		rebuild();
	}
}
