/*
 * Drives a machine from a SimulationResult's per-second input and output rates: each server-side
 * call of tick() draws one twentieth of the input rates from the buffers, adds the throttle-scaled
 * outputs, ramps the throttle once per 20-tick window and pushes whole output units into the block
 * in front. Buffered amounts are doubles kept in per-variant maps and two energy fields, so
 * fractional per-tick amounts build up over ticks. The transfer storages built in the constructor
 * read and write those same fields and put the old value back when a transaction aborts. Paint
 * data sits in a volatile field and is the only state sent in update packets.
 */
package snownee.spacefold.block.entity;

import it.unimi.dsi.fastutil.objects.Object2DoubleLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2DoubleMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.storage.base.CombinedStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.Nameable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.block.entity.ModBlockEntity;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.client.paint.PaintClientHooks;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.paint.FacePaint;
import snownee.spacefold.paint.RepeaterPaints;
import snownee.spacefold.util.SpaceFoldUtil;

import team.reborn.energy.api.EnergyStorage;

/**
 * Repeater automation buffers.
 * <p>
 * Storages are dispatched by the block's {@code FACING} value: the facing side exposes the output
 * buffers, every other side the input buffers, and a {@code null} side a combined view of both.
 * Inputs accept only species the current recipe consumes and only while the recipe has not failed;
 * outputs accumulate at the throttle-scaled rate and are pushed each tick into the block the
 * repeater faces. Energy follows the same split with a separate input and output buffer.
 * <p>
 * Throttle ramp: every second (20 ticks) the throttle rises by
 * {@link SpaceFoldConfig#repeaterRampUpPercent}% if every tick of that second could run, or falls by
 * {@link SpaceFoldConfig#repeaterRampDownPercent}% otherwise. Recipes without inputs never ramp and
 * keep the throttle at 100%.
 */
public class RepeaterBlockEntity extends ModBlockEntity implements Nameable {
	/**
	 * Ticks in one ramp window; at 20 ticks per second this is one second.
	 */
	private static final int RAMP_PERIOD_TICKS = 20;
	/**
	 * Fraction of a per-second rate handled in one tick: 1/20 = 0.05, so a rate of 40 per second
	 * needs 2 units per tick.
	 */
	private static final double DT = 1.0 / RAMP_PERIOD_TICKS;

	/**
	 * Doubles so that fractional per-tick production builds up until a whole unit can be pushed.
	 * Linked maps keep insertion order, which is the order push offers variants to the target.
	 */
	private final Object2DoubleMap<ItemVariant> itemInput = new Object2DoubleLinkedOpenHashMap<>();
	private final Object2DoubleMap<ItemVariant> itemOutput = new Object2DoubleLinkedOpenHashMap<>();
	private final Object2DoubleMap<FluidVariant> fluidInput = new Object2DoubleLinkedOpenHashMap<>();
	private final Object2DoubleMap<FluidVariant> fluidOutput = new Object2DoubleLinkedOpenHashMap<>();
	/**
	 * Guards the read-modify-write in setPaint and the write in setPaints; readers skip it and
	 * rely on the volatile field.
	 */
	private final Object paintsLock = new Object();

	/**
	 * Built once in the constructor as views over the maps above; they hold no amounts of their
	 * own.
	 */
	private final Storage<ItemVariant> itemInputBuffer;
	private final Storage<ItemVariant> itemOutputBuffer;
	private final Storage<ItemVariant> itemCombinedBuffer;
	private final Storage<FluidVariant> fluidInputBuffer;
	private final Storage<FluidVariant> fluidOutputBuffer;
	private final Storage<FluidVariant> fluidCombinedBuffer;
	private final EnergyStorage energyInputBuffer;
	private final EnergyStorage energyOutputBuffer;
	private final EnergyStorage energyCombinedBuffer;

	/**
	 * Energy waiting to be consumed, fractional like the item maps; raised by EnergyBuffer.insert
	 * and lowered by tick.
	 */
	private double energyInput;

	/**
	 * Energy produced but not yet pushed to the target or extracted by a neighbour.
	 */
	private double energyOutput;

	/**
	 * Recipe whose rates drive tick; while it is null or failed, tick does nothing and the input
	 * filters refuse everything.
	 */
	@Nullable
	private SimulationResult result;
	@Nullable
	private Component name;
	/**
	 * Volatile so render-thread reads (PaintClientHooks) see the latest published record.
	 */
	private volatile RepeaterPaints paints = RepeaterPaints.EMPTY;

	/**
	 * Output rate multiplier, ramped once per second in {@link #tick()}.
	 */
	private double throttle;

	// Occupancy tracking
	private int secondTicks;
	/**
	 * Together with secondTicks, which counts ticks in the current window, this records whether
	 * every tick of the window ran; one failed tick clears it until the window ends.
	 */
	private boolean secondSatisfied = true;

	public RepeaterBlockEntity(BlockPos worldPosition, BlockState blockState) {
		super(CoreModule.REPEATER_BE.get(), worldPosition, blockState);
		// Config percentage turned into a factor, e.g. 50 becomes 0.5; loadAdditional overwrites
		// it for saved blocks.
		throttle = SpaceFoldConfig.repeaterInitialThrottlePercent / 100.0;

		// The capacity supplier reads the config field on every call, so a changed config applies
		// without rebuilding the buffer; the limit applies to each variant separately.
		itemInputBuffer = new VariantBuffer<>(itemInput, () -> SpaceFoldConfig.repeaterItemBuffer, false, this::acceptsItemInput);
		itemOutputBuffer = new VariantBuffer<>(itemOutput, () -> SpaceFoldConfig.repeaterItemBuffer, true, variant -> true);
		// A combined storage offers inserts to its parts in order; only the input part accepts
		// them and only the output part allows extraction, so the null side acts as both faces at
		// once.
		itemCombinedBuffer = new CombinedStorage<>(List.of(itemInputBuffer, itemOutputBuffer));

		fluidInputBuffer = new VariantBuffer<>(fluidInput, () -> SpaceFoldConfig.repeaterFluidBuffer, false, this::acceptsFluidInput);
		fluidOutputBuffer = new VariantBuffer<>(fluidOutput, () -> SpaceFoldConfig.repeaterFluidBuffer, true, variant -> true);
		fluidCombinedBuffer = new CombinedStorage<>(List.of(fluidInputBuffer, fluidOutputBuffer));

		energyInputBuffer = new EnergyBuffer(false, this::acceptsEnergyInput);
		energyOutputBuffer = new EnergyBuffer(true, () -> true);
		// Routes inserts to the input buffer and extracts to the output buffer; amount and
		// capacity are the two sums, so the reported capacity is twice energyCapacity().
		energyCombinedBuffer = new EnergyStorage() {
			@Override
			public long insert(long maxAmount, TransactionContext transaction) {
				return energyInputBuffer.insert(maxAmount, transaction);
			}

			@Override
			public long extract(long maxAmount, TransactionContext transaction) {
				return energyOutputBuffer.extract(maxAmount, transaction);
			}

			@Override
			public long getAmount() {
				return energyInputBuffer.getAmount() + energyOutputBuffer.getAmount();
			}

			@Override
			public long getCapacity() {
				return energyInputBuffer.getCapacity() + energyOutputBuffer.getCapacity();
			}
		};
	}

	/**
	 * A missing key reads as fastutil's default 0, so the first add for a variant stores the delta
	 * itself; entries drained to 0 stay in the map.
	 */
	private static <T> void add(Object2DoubleMap<T> map, T key, double delta) {
		map.put(key, map.getDouble(key) + delta);
	}

	@Nullable
	public SimulationResult getResult() {
		return result;
	}

	/**
	 * The new record takes effect in the input filters at once and in tick from the next call.
	 */
	public void setResult(SimulationResult result) {
		this.result = result;
		setChanged();
	}

	public RepeaterPaints getPaints() {
		return paints;
	}

	/**
	 * The write is under the lock so it cannot interleave with setPaint's read-modify-write; the
	 * change handler runs outside the lock.
	 */
	public void setPaints(RepeaterPaints paints) {
		synchronized (paintsLock) {
			this.paints = paints;
		}
		onPaintsChanged();
	}

	/**
	 * Replace a single face's paint. Synchronized so concurrent writers can't lose each other's
	 * face updates.
	 */
	public void setPaint(Direction face, @Nullable FacePaint paint) {
		synchronized (paintsLock) {
			paints = paints.set(face, paint);
		}
		onPaintsChanged();
	}

	/**
	 * On the client this only flags the position for paint re-rendering; on the server it calls
	 * refresh(). Without a level only setChanged runs.
	 */
	private void onPaintsChanged() {
		setChanged();
		if (level == null)
			return;
		if (level.isClientSide()) {
			PaintClientHooks.markDirty(worldPosition);
		} else {
			refresh();
		}
	}

	@Nullable
	public Storage<ItemVariant> getItemStorage(@Nullable Direction side) {
		// The facing side hands out products and every other side takes inputs.
		if (side == null)
			return itemCombinedBuffer;
		return side == facing() ? itemOutputBuffer : itemInputBuffer;
	}

	@Nullable
	public Storage<FluidVariant> getFluidStorage(@Nullable Direction side) {
		if (side == null)
			return fluidCombinedBuffer;
		return side == facing() ? fluidOutputBuffer : fluidInputBuffer;
	}

	@Nullable
	public EnergyStorage getEnergyStorage(@Nullable Direction side) {
		if (side == null)
			return energyCombinedBuffer;
		return side == facing() ? energyOutputBuffer : energyInputBuffer;
	}

	/**
	 * Read from the current block state on each call, so rotating the block moves the output side
	 * at once.
	 */
	private Direction facing() {
		return getBlockState().getValue(DirectionalBlock.FACING);
	}

	/**
	 * Items/fluids may be offered into the repeater's input buffers only while the recipe runs and
	 * only species the machine actually consumes.
	 */
	private boolean acceptsItemInput(ItemVariant variant) {
		// Read once into a local so the null check, failed check and lookup all use the same
		// record.
		SimulationResult current = result;
		return current != null && !current.failed() && current.inputs().items().containsKey(variant);
	}

	private boolean acceptsFluidInput(FluidVariant variant) {
		SimulationResult current = result;
		return current != null && !current.failed() && current.inputs().fluids().containsKey(variant);
	}

	/**
	 * Energy is accepted only when the recipe consumes energy.
	 */
	private boolean acceptsEnergyInput() {
		SimulationResult current = result;
		return current != null && !current.failed() && current.inputs().energy() > 0;
	}

	/**
	 * Zero without a running recipe or when the recipe neither consumes nor makes energy, so
	 * EnergyBuffer.insert finds no space.
	 */
	private long energyCapacity() {
		SimulationResult current = result;
		if (current == null || current.failed())
			return 0L;
		return current.inputs().energy() > 0 || current.outputs().energy() > 0 ? SpaceFoldConfig.repeaterEnergyBuffer : 0L;
	}

	public double getThrottle() {
		return throttle;
	}

	@Override
	public Component getName() {
		// Falls back to the block's own name when no custom name is set.
		return name != null ? name : getBlockState().getBlock().getName();
	}

	@Nullable
	@Override
	public Component getCustomName() {
		return name;
	}

	public void setCustomName(@Nullable Component name) {
		this.name = name;
		setChanged();
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		name = components.get(DataComponents.CUSTOM_NAME);
		result = components.get(CoreModule.SIMULATION_RESULT.get());
		setPaints(components.getOrDefault(CoreModule.REPEATER_PAINT.get(), RepeaterPaints.EMPTY));
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		// Empty paints are stored as null so no paint component is written.
		super.collectImplicitComponents(components);
		components.set(DataComponents.CUSTOM_NAME, name);
		components.set(CoreModule.SIMULATION_RESULT.get(), result);
		components.set(CoreModule.REPEATER_PAINT.get(), paints.isEmpty() ? null : paints);
	}

	public void tick() {
		// Only the server simulates; clients get paints through update packets.
		if (level == null || level.isClientSide())
			return;
		SimulationResult current = result;
		if (current == null || current.failed())
			return;

		SimulationResult.Rates in = current.inputs();
		SimulationResult.Rates out = current.outputs();
		// Nothing to run and nothing buffered: the throttle is reset to 100% and marked changed
		// only if it differed.
		if (in.kindCount() == 0 && out.kindCount() == 0 && itemInput.isEmpty() && fluidInput.isEmpty() && energyInput == 0 && itemOutput.isEmpty() && fluidOutput.isEmpty() && energyOutput == 0) {
			if (throttle != 1) {
				throttle = 1;
				setChanged();
			}
			return;
		}

		boolean dirty = false;
		// Recipes with no input kinds never ramp; the window handling below skips them.
		boolean unthrottled = in.kindCount() == 0;

		// Recipes without inputs consume nothing buffered, so the throttle stays at 100%.
		if (unthrottled && throttle != 1) {
			throttle = 1;
		}

		// Ends as the smallest ratio of buffered amount to one tick's need over all consumed
		// species, capped at 1. Example: a rate of 40 per second needs 2 per tick; 1.5 buffered
		// gives 0.75, so this tick cannot run.
		double burstInput = 1;
		if (!in.items().isEmpty()) {
			for (var entry : in.items().object2DoubleEntrySet()) {
				double need = entry.getDoubleValue() * DT;
				// Zero or negative rates are skipped so they neither divide by zero nor cap the
				// ratio.
				if (need <= 0)
					continue;
				burstInput = Math.min(burstInput, itemInput.getDouble(entry.getKey()) / need);
			}
		}
		if (!in.fluids().isEmpty()) {
			for (var entry : in.fluids().object2DoubleEntrySet()) {
				double need = entry.getDoubleValue() * DT;
				if (need <= 0)
					continue;
				burstInput = Math.min(burstInput, fluidInput.getDouble(entry.getKey()) / need);
			}
		}
		double energyNeed = in.energy() * DT;
		if (energyNeed > 0) {
			burstInput = Math.min(burstInput, energyInput / energyNeed);
		}

		// Same ratio for outputs: free room per variant over one tick's throttled production.
		// Example: capacity 64 with 63 buffered and a rate of 40 per second at throttle 0.5 makes
		// 1 per tick; room 1 gives ratio 1 and the tick runs.
		double burstOutput = 1;
		if (!out.items().isEmpty()) {
			for (var entry : out.items().object2DoubleEntrySet()) {
				double produce = entry.getDoubleValue() * throttle * DT;
				if (produce <= 0)
					continue;
				// Room is per variant because the buffer's capacity limits each key separately.
				double room = SpaceFoldConfig.repeaterItemBuffer - itemOutput.getDouble(entry.getKey());
				burstOutput = Math.min(burstOutput, room / produce);
			}
		}
		if (!out.fluids().isEmpty()) {
			for (var entry : out.fluids().object2DoubleEntrySet()) {
				double produce = entry.getDoubleValue() * throttle * DT;
				if (produce <= 0)
					continue;
				double room = SpaceFoldConfig.repeaterFluidBuffer - fluidOutput.getDouble(entry.getKey());
				burstOutput = Math.min(burstOutput, room / produce);
			}
		}
		double energyProduce = out.energy() * throttle * DT;
		if (energyProduce > 0) {
			// Energy room uses energyCapacity(), the same limit EnergyBuffer reports.
			burstOutput = Math.min(burstOutput, (energyCapacity() - energyOutput) / energyProduce);
		}

		// The bound just below 1 lets a ratio such as 0.9999999999 from floating rounding still
		// count as enough.
		boolean burstOk = !(burstInput < 0.999999999) && !(burstOutput < 0.999999999);

		// Consume and produce one tick's worth only if every input is available and every output
		// has room; otherwise this second counts as unsatisfied.
		if (burstOk) {
			// The changes use the same DT and throttle as the checks above, so the ratios just
			// tested bound them.
			for (var entry : in.items().object2DoubleEntrySet()) {
				add(itemInput, entry.getKey(), -entry.getDoubleValue() * DT);
			}
			for (var entry : in.fluids().object2DoubleEntrySet()) {
				add(fluidInput, entry.getKey(), -entry.getDoubleValue() * DT);
			}
			energyInput -= in.energy() * DT;
			for (var entry : out.items().object2DoubleEntrySet()) {
				add(itemOutput, entry.getKey(), entry.getDoubleValue() * throttle * DT);
			}
			for (var entry : out.fluids().object2DoubleEntrySet()) {
				add(fluidOutput, entry.getKey(), entry.getDoubleValue() * throttle * DT);
			}
			energyOutput += out.energy() * throttle * DT;
			dirty = true;
		} else {
			secondSatisfied = false;
		}

		// Ramp throttle once per second: up if every tick of the second ran, else down.
		secondTicks++;
		// Every 20th tick closes the window. Example with ramp up 10 and ramp down 5: throttle
		// 0.50 becomes 0.60 after a fully satisfied window or 0.45 if any tick failed, and the
		// clamp keeps it within 0 to 1.
		if (secondTicks >= RAMP_PERIOD_TICKS) {
			secondTicks = 0;
			if (!unthrottled) {
				double percent = secondSatisfied
						? SpaceFoldConfig.repeaterRampUpPercent
						: -SpaceFoldConfig.repeaterRampDownPercent;
				double next = Math.clamp(throttle + percent / 100, 0, 1);
				if (next != throttle) {
					throttle = next;
					dirty = true;
				}
			}
			// Each new window starts satisfied; one failed tick in it clears the flag.
			secondSatisfied = true;
		}

		// Runs on every tick that reaches here, even when the burst failed, so full output buffers
		// can drain and let later ticks run.
		if (push(level))
			dirty = true;

		if (dirty)
			setChanged();
	}

	/**
	 * Transfer whatever is in the output buffers into the block the repeater faces. Item and fluid
	 * buffers are only drained through outer-transaction close callbacks, so amounts leave the
	 * buffers once the transaction commits.
	 */
	private boolean push(Level level) {
		// Energy below 1 cannot be pushed, since amounts are truncated to whole units.
		if (itemOutput.isEmpty() && fluidOutput.isEmpty() && energyOutput < 1)
			return false;
		Direction targetSide = facing();
		BlockPos target = worldPosition.relative(targetSide);
		// The target is queried on its face that touches the repeater.
		Direction side = targetSide.getOpposite();
		BlockState state = level.getBlockState(target);
		// Air holds no storage, so the lookups are skipped.
		if (state.isAir())
			return false;
		// Fetched once and shared by the three lookups.
		BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(target) : null;
		boolean moved = false;
		// The non-short-circuit |= makes every kind get its attempt even after an earlier one
		// moved something.
		moved |= pushItems(level, target, state, blockEntity, side);
		moved |= pushFluids(level, target, state, blockEntity, side);
		moved |= pushEnergy(level, target, state, blockEntity, side);
		return moved;
	}

	private boolean pushItems(Level level, BlockPos target, BlockState state, @Nullable BlockEntity blockEntity, Direction side) {
		if (itemOutput.isEmpty())
			return false;
		Storage<ItemVariant> storage = null;
		boolean moved = false;
		// Returning early inside this block closes the transaction without commit, which Fabric
		// treats as an abort.
		try (Transaction transaction = Transaction.openOuter()) {
			for (var entry : itemOutput.object2DoubleEntrySet()) {
				// Only whole units are offered and the fraction stays buffered: 2.7 offers 2 and
				// keeps 0.7 after a full insert.
				long amount = (long) entry.getDoubleValue();
				if (amount < 1)
					continue;
				// The lookup waits until some variant holds a whole unit, so ticks with only
				// fractions skip it.
				if (storage == null) {
					storage = ItemStorage.SIDED.find(level, target, state, blockEntity, side);
					if (storage == null)
						return false;
				}
				ItemVariant variant = entry.getKey();
				long inserted = storage.insert(variant, amount, transaction);
				if (inserted > 0) {
					// Subtracting in the close callback keeps itemOutput unchanged while its entry
					// set is being iterated, and nothing is subtracted unless the transaction
					// commits.
					transaction.addOuterCloseCallback(result -> {
						if (result.wasCommitted())
							add(itemOutput, variant, -inserted);
					});
					moved = true;
				}
			}
			transaction.commit();
		}
		return moved;
	}

	/**
	 * Same flow as pushItems, over the fluid map and the fluid lookup.
	 */
	private boolean pushFluids(Level level, BlockPos target, BlockState state, @Nullable BlockEntity blockEntity, Direction side) {
		if (fluidOutput.isEmpty())
			return false;
		Storage<FluidVariant> storage = null;
		boolean moved = false;
		try (Transaction transaction = Transaction.openOuter()) {
			for (var entry : fluidOutput.object2DoubleEntrySet()) {
				long amount = (long) entry.getDoubleValue();
				if (amount < 1)
					continue;
				if (storage == null) {
					storage = FluidStorage.SIDED.find(level, target, state, blockEntity, side);
					if (storage == null)
						return false;
				}
				FluidVariant variant = entry.getKey();
				long inserted = storage.insert(variant, amount, transaction);
				if (inserted > 0) {
					transaction.addOuterCloseCallback(result -> {
						if (result.wasCommitted())
							add(fluidOutput, variant, -inserted);
					});
					moved = true;
				}
			}
			transaction.commit();
		}
		return moved;
	}

	private boolean pushEnergy(Level level, BlockPos target, BlockState state, @Nullable BlockEntity blockEntity, Direction side) {
		// Truncated to whole units; the fraction stays in energyOutput.
		long amount = (long) energyOutput;
		if (amount <= 0)
			return false;
		EnergyStorage storage = EnergyStorage.SIDED.find(level, target, state, blockEntity, side);
		if (storage == null)
			return false;
		long inserted;
		try (Transaction transaction = Transaction.openOuter()) {
			inserted = storage.insert(amount, transaction);
			transaction.commit();
		}
		// No iteration is involved here, so energyOutput is lowered directly after the commit.
		if (inserted > 0) {
			energyOutput -= inserted;
			return true;
		}
		return false;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.storeNullable("CustomName", ComponentSerialization.CODEC, name);
		output.storeNullable("result", SimulationResult.CODEC, result);
		output.storeNullable("paints", RepeaterPaints.CODEC, paints.isEmpty() ? null : paints);
		// Buffer contents reuse the Rates record and codec; here the numbers are stored amounts,
		// not per-second rates.
		output.store("inputs", SimulationResult.Rates.CODEC, new SimulationResult.Rates(itemInput, fluidInput, energyInput));
		output.store("outputs", SimulationResult.Rates.CODEC, new SimulationResult.Rates(itemOutput, fluidOutput, energyOutput));
		output.putDouble("throttle", throttle);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		name = parseCustomNameSafe(input, "CustomName");
		result = input.read("result", SimulationResult.CODEC).orElse(null);
		// Assigned directly rather than through setPaints, so loading runs no paint change
		// handling.
		paints = input.read("paints", RepeaterPaints.CODEC).orElse(RepeaterPaints.EMPTY);
		// putAll merges the saved entries into the existing maps.
		input.read("inputs", SimulationResult.Rates.CODEC).ifPresent(rates -> {
			itemInput.putAll(rates.items());
			fluidInput.putAll(rates.fluids());
			energyInput = rates.energy();
		});
		input.read("outputs", SimulationResult.Rates.CODEC).ifPresent(rates -> {
			itemOutput.putAll(rates.items());
			fluidOutput.putAll(rates.fluids());
			energyOutput = rates.energy();
		});
		throttle = input.getDoubleOr("throttle", SpaceFoldConfig.repeaterInitialThrottlePercent / 100.0);
		// The ramp window restarts after loading and begins as satisfied.
		secondTicks = 0;
		secondSatisfied = true;
	}

	@Override
	protected void readPacketData(ValueInput valueInput) {
		// Update packets carry only paints; once a level is present, the client flags its paint
		// rendering as dirty.
		paints = valueInput.read("paints", RepeaterPaints.CODEC).orElse(RepeaterPaints.EMPTY);
		if (level != null && level.isClientSide()) {
			PaintClientHooks.markDirty(worldPosition);
		}
	}

	@Override
	protected void writePacketData(ValueOutput valueOutput) {
		valueOutput.storeNullable("paints", RepeaterPaints.CODEC, paints.isEmpty() ? null : paints);
	}

	/**
	 * Per-variant storage over one amount map: the output flag makes it extract-only, the filter
	 * gates inserts, and the capacity bounds each variant on its own, not the total.
	 */
	private record VariantBuffer<T>(Object2DoubleMap<T> amounts, LongSupplier capacity, boolean output,
									Predicate<T> filter) implements Storage<T> {
		@Override
		public long insert(T resource, long maxAmount, TransactionContext transaction) {
			if (output || !filter.test(resource))
				return 0;
			// The amount is added at once, so later inserts in the same transaction see it. An
			// abort at any level puts the previous amount back.
			double before = amounts.getDouble(resource);
			// The stored amount is truncated, so space counts whole units: capacity 64 with 60
			// buffered accepts at most 4.
			long space = capacity.getAsLong() - (long) before;
			if (space <= 0)
				return 0;
			long moved = Math.min(maxAmount, space);
			if (moved <= 0)
				return 0;
			// The callback restores the exact double from before the insert, fraction included.
			add(amounts, resource, moved);
			SpaceFoldUtil.onClose(transaction, result -> {
				if (result.wasAborted())
					amounts.put(resource, before);
			});
			return moved;
		}

		@Override
		public boolean supportsInsertion() {
			return !output;
		}

		@Override
		public long extract(T resource, long maxAmount, TransactionContext transaction) {
			if (!output)
				return 0;
			double before = amounts.getDouble(resource);
			// Only whole units leave: 2.7 buffered allows at most 2.
			long moved = Math.min(maxAmount, (long) before);
			if (moved <= 0)
				return 0;
			add(amounts, resource, -moved);
			SpaceFoldUtil.onClose(transaction, result -> {
				if (result.wasAborted())
					amounts.put(resource, before);
			});
			return moved;
		}

		@Override
		public boolean supportsExtraction() {
			return output;
		}

		@Override
		public Iterator<StorageView<T>> iterator() {
			// Builds a snapshot list holding only variants with at least one whole unit; each view
			// reports the amount read here.
			List<StorageView<T>> views = new ArrayList<>();
			for (var entry : amounts.object2DoubleEntrySet()) {
				double amount = entry.getDoubleValue();
				if (amount < 1)
					continue;
				T resource = entry.getKey();
				views.add(new StorageView<>() {
					@Override
					public long extract(T extracted, long maxAmount, TransactionContext transaction) {
						// The buffer reads the map afresh, so extracts made since the iterator was
						// built count.
						return VariantBuffer.this.extract(resource, maxAmount, transaction);
					}

					@Override
					public boolean isResourceBlank() {
						// Every listed variant holds at least one unit, so no view is blank.
						return false;
					}

					@Override
					public T getResource() {
						return resource;
					}

					@Override
					public long getAmount() {
						return (long) amount;
					}

					@Override
					public long getCapacity() {
						return capacity.getAsLong();
					}
				});
			}
			return views.iterator();
		}
	}

	/**
	 * An inner class so it works directly on the outer energyInput and energyOutput fields; the
	 * output flag picks the field and the allowed direction.
	 */
	private final class EnergyBuffer implements EnergyStorage {
		private final boolean output;
		private final BooleanSupplier inputAllowed;

		private EnergyBuffer(boolean output, BooleanSupplier inputAllowed) {
			this.output = output;
			this.inputAllowed = inputAllowed;
		}

		@Override
		public long insert(long maxAmount, TransactionContext transaction) {
			if (output || !inputAllowed.getAsBoolean())
				return 0;
			// Shared energyCapacity() minus the whole buffered units: capacity 1000 with 990.5
			// buffered accepts up to 10.
			long space = energyCapacity() - (long) energyInput;
			if (space <= 0)
				return 0;
			long moved = Math.min(maxAmount, space);
			if (moved <= 0)
				return 0;
			// Saved so an abort restores the fractional amount exactly.
			double before = energyInput;
			energyInput += moved;
			SpaceFoldUtil.onClose(transaction, result -> {
				if (result.wasAborted())
					energyInput = before;
			});
			return moved;
		}

		@Override
		public boolean supportsInsertion() {
			return !output;
		}

		@Override
		public long extract(long maxAmount, TransactionContext transaction) {
			if (!output)
				return 0;
			double before = energyOutput;
			// Only whole units can be extracted; the fraction stays in energyOutput.
			long moved = Math.min(maxAmount, (long) before);
			if (moved <= 0)
				return 0;
			energyOutput -= moved;
			SpaceFoldUtil.onClose(transaction, result -> {
				if (result.wasAborted())
					energyOutput = before;
			});
			return moved;
		}

		@Override
		public boolean supportsExtraction() {
			return output;
		}

		@Override
		public long getAmount() {
			// Truncated to whole units, matching what extract can hand out.
			return (long) (output ? energyOutput : energyInput);
		}

		@Override
		public long getCapacity() {
			return energyCapacity();
		}
	}
}
