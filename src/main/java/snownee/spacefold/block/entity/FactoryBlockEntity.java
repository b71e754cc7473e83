/*
 * Turns a template item that carries a simulation result into new repeater copies, charging
 * materials and energy along the way. Materials and energy come in through Fabric transfer
 * storages or the material slot. Each server tick spends one step's share of both while progress
 * climbs to a configured duration. On the last step it hands a new stack to the nearest empty
 * factory within reach that has a clear line of sight, where it waits in a pending slot before
 * landing. Template changes only set a dirty flag; the next tick resolves it into templateResult
 * and errorCode and trims stored materials to the new needs.
 */
package snownee.spacefold.block.entity;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.block.entity.ModBlockEntity;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFoldConfig;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.network.SViewDetailsPacket;
import snownee.spacefold.paint.RepeaterPaints;
import snownee.spacefold.particle.BeamParticleOptions;
import snownee.spacefold.util.SpaceFoldUtil;

import team.reborn.energy.api.EnergyStorage;

/**
 * Exposes two container slots. The template slot is backed by the item field. The material slot
 * always reads as empty, and writing to it feeds the materials map instead.
 */
public class FactoryBlockEntity extends ModBlockEntity implements Container {

	public static final int TEMPLATE_SLOT = 0;
	public static final int MATERIAL_SLOT = 1;

	/**
	 * NONE, NO_RECEIVER and OBSTRUCTED still let tick and creativeInstantProduce run, so a missing
	 * receiver is retried. Every other code halts production until the template changes.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_INVALID = 1;
	public static final int ERROR_ROOM_SIDE = 2;
	public static final int ERROR_NO_RESULT = 3;
	public static final int ERROR_FAILED = 4;
	public static final int ERROR_NO_RECEIVER = 5;
	public static final int ERROR_OBSTRUCTED = 6;

	private ItemStack item = ItemStack.EMPTY;

	/**
	 * Holds material counts delivered but not yet spent, keyed by variant. insertMaterial keeps
	 * each count at or below what the template still needs, and pruneMaterials clamps them when
	 * the template changes.
	 */
	private final Object2LongMap<ItemVariant> materials = new Object2LongOpenHashMap<>();

	private final Storage<ItemVariant> itemStorage = new FactoryItemStorage();

	private final EnergyStorage energyStorage = new FactoryEnergyStorage();

	private long energy;
	private int progress;
	private int cooldown;
	private int errorCode;
	/**
	 * A value of -1 means never; otherwise these hold the game time of the last shake or progress
	 * step. They are sent to clients in the packet data.
	 */
	private long shakeTime = -1;
	private long progressTime = -1;
	/**
	 * Holds the last receiver found, which is rechecked first so the POI scan can be skipped while
	 * it stays loaded, empty and unobstructed.
	 */
	private @Nullable BlockPos cachedReceiverPos;
	private @Nullable SimulationResult templateResult;
	/**
	 * A stack delivered by another factory waits here for pendingTicks server ticks before it
	 * becomes the template.
	 */
	private ItemStack pendingItem = ItemStack.EMPTY;
	private int pendingTicks;
	/**
	 * Starts true so the first server tick resolves whatever template was set before then.
	 */
	private boolean templateDirty = true;

	public FactoryBlockEntity(BlockPos blockPos, BlockState blockState) {
		super(CoreModule.FACTORY_BE.get(), blockPos, blockState);
	}

	private static RepeaterPaints paintsOf(ItemStack stack) {
		RepeaterPaints paints = stack.get(CoreModule.REPEATER_PAINT.get());
		return paints == null ? RepeaterPaints.EMPTY : paints;
	}

	public static boolean isTemplateStack(ItemStack stack) {
		return CoreModule.REPEATER.is(stack) || CoreModule.SIMULATOR.is(stack);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getProgress() {
		return progress;
	}

	public long getShakeTime() {
		return shakeTime;
	}

	public long getProgressTime() {
		return progressTime;
	}

	/**
	 * Stamps the current game time; level must be non-null or requireNonNull throws.
	 */
	private void shake() {
		this.shakeTime = Objects.requireNonNull(level).getGameTime();
		refresh();
	}

	/**
	 * Returns a live view of this block entity's fields, not a copy. Id 0 maps to progress and any
	 * other id maps to errorCode, so a menu can sync both.
	 */
	public ContainerData data() {
		return new ContainerData() {
			@Override
			public int get(int dataId) {
				return dataId == 0 ? progress : errorCode;
			}

			@Override
			public void set(int dataId, int value) {
				if (dataId == 0) {
					progress = value;
				} else {
					errorCode = value;
				}
			}

			@Override
			public int getCount() {
				return 2;
			}
		};
	}

	/**
	 * The side is ignored, so every face shares the same item storage.
	 */
	public @Nullable Storage<ItemVariant> getItemStorage(@Nullable Direction side) {
		return itemStorage;
	}

	public @Nullable EnergyStorage getEnergyStorage(@Nullable Direction side) {
		return energyStorage;
	}

	public void tick() {
		if (level == null || level.isClientSide()) {
			return;
		}
		// While a delivery is pending, the tick only counts it down and returns. When the count
		// reaches zero, the stack is installed through setItem, which marks the template dirty for
		// the next tick.
		if (!pendingItem.isEmpty()) {
			if (--pendingTicks <= 0) {
				ItemStack stack = pendingItem;
				pendingItem = ItemStack.EMPTY;
				setItem(TEMPLATE_SLOT, stack);
				shake();
				level.playSound(null, getBlockPos(), SoundEvents.AMETHYST_CLUSTER_PLACE, SoundSource.BLOCKS, 1.0f, 0.9f + level.getRandom().nextFloat() * 0.2f);
			}
			return;
		}
		if (templateDirty) {
			templateDirty = false;
			resolveTemplate();
			refresh();
		}
		// templateResult is null whenever errorCode is one of the blocking codes, but checking
		// both keeps the tick from dereferencing a missing result.
		if (templateResult == null || errorCode != ERROR_NONE && errorCode != ERROR_NO_RECEIVER && errorCode != ERROR_OBSTRUCTED) {
			return;
		}
		// This check is needed because consumeProgress subtracts the per-tick energy without
		// checking it again.
		if (energy < SpaceFoldConfig.factoryEnergyPerTick) {
			return;
		}
		// A duration of at least 1 keeps the divisions safe. With duration 100, progress runs 0 to
		// 98 in the else branch, and the tick that sees progress 99 takes the final step.
		int duration = Math.max(1, SpaceFoldConfig.factoryDurationTicks);
		if (progress + 1 >= duration) {
			// The cooldown only applies at the final step. After a failed receiver search it waits
			// 10 ticks before scanning again, and no materials are spent meanwhile.
			if (cooldown > 0) {
				cooldown--;
				return;
			}
			FactoryBlockEntity receiver = findEmptyFactory();
			if (receiver == null) {
				cooldown = 10;
				return;
			}
			// The final step's share of materials is paid only after a receiver is confirmed, so a
			// blocked output never consumes anything.
			if (!consumeProgress(progress + 1)) {
				return;
			}
			progress = 0;
			produce(receiver);
			setChanged();
		} else {
			if (!consumeProgress(progress + 1)) {
				return;
			}
			progress++;
			progressTime = level.getGameTime();
			refresh();
		}
	}

	/**
	 * Looks for a receiver in two passes. It first tries the cached position. Then it scans
	 * factory POIs within radius 10 that are not this block, keeps the empty ones with a clear
	 * path, and picks the closest by squared distance. It reports OBSTRUCTED only when no receiver
	 * is usable and at least one empty factory was blocked.
	 */
	private @Nullable FactoryBlockEntity findEmptyFactory() {
		if (level == null || level.isClientSide()) {
			return null;
		}
		if (cachedReceiverPos != null && level.isLoaded(cachedReceiverPos) && level.getBlockEntity(cachedReceiverPos) instanceof FactoryBlockEntity cached && cached.isEmpty() && hasClearPath(cachedReceiverPos)) {
			errorCode = ERROR_NONE;
			return cached;
		}
		BlockPos origin = getBlockPos();
		FactoryBlockEntity nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		boolean obstructed = false;
		Predicate<Holder<PoiType>> predicate = holder -> CoreModule.FACTORY_POI.is(holder.value());
		for (BlockPos candidate : ((ServerLevel) level).getPoiManager().findAll(predicate, pos -> !pos.equals(origin), origin, 10, PoiManager.Occupancy.ANY).toList()) {
			if (level.getBlockEntity(candidate) instanceof FactoryBlockEntity factory && factory.isEmpty()) {
				if (!hasClearPath(candidate)) {
					obstructed = true;
					continue;
				}
				double distance = candidate.distSqr(origin);
				if (distance < nearestDistance) {
					nearestDistance = distance;
					nearest = factory;
				}
			}
		}
		cachedReceiverPos = nearest == null ? null : nearest.getBlockPos();
		if (nearest == null) {
			errorCode = obstructed ? ERROR_OBSTRUCTED : ERROR_NO_RECEIVER;
		} else {
			errorCode = ERROR_NONE;
		}
		return nearest;
	}

	/**
	 * Casts a ray between the centres of the blocks above both factories. It tests block collision
	 * shapes and ignores fluids, so any solid block in between blocks the path.
	 */
	private boolean hasClearPath(BlockPos receiverPos) {
		Vec3 from = Vec3.atCenterOf(getBlockPos().above());
		Vec3 to = Vec3.atCenterOf(receiverPos.above());
		BlockHitResult hit = Objects.requireNonNull(level).clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
		return hit.getType() == HitResult.Type.MISS;
	}

	/**
	 * Adds up every entry with this variant, because a template may list the same item more than
	 * once. It returns 0 for items the template does not use, or when there is no template.
	 */
	private long requiredAmount(ItemVariant variant) {
		if (templateResult == null) {
			return 0;
		}
		long total = 0;
		for (SimulationResult.Material material : templateResult.materials()) {
			if (material.item().equals(variant)) {
				total += material.count();
			}
		}
		return total;
	}

	/**
	 * Uses floor division over progress. For example, total 10, duration 100 and progress 55 give
	 * 10*55/100 = 5 already spent.
	 */
	private long consumedAmount(ItemVariant variant) {
		long total = requiredAmount(variant);
		if (total <= 0) {
			return 0;
		}
		int duration = Math.max(1, SpaceFoldConfig.factoryDurationTicks);
		return total * progress / duration;
	}

	public int templateSnapshotId() {
		return templateResult == null ? SimulationResult.NO_SNAPSHOT : templateResult.snapshotId();
	}

	/**
	 * Each entry's provided count is the buffered amount plus the amount already spent, capped at
	 * the entry's total, so a variant listed twice shows the same combined figure on both rows.
	 */
	public List<SViewDetailsPacket.Entry> materialProgresses() {
		if (templateResult == null) {
			return List.of();
		}
		List<SViewDetailsPacket.Entry> entries = new ArrayList<>();
		for (SimulationResult.Material material : templateResult.materials()) {
			long total = material.count();
			long provided = Math.min(total, materials.getLong(material.item()) + consumedAmount(material.item()));
			entries.add(new SViewDetailsPacket.Entry(material.item(), provided, total));
		}
		return entries;
	}

	// Takes this step's share of each material; consumes nothing if any material is short.
	private boolean consumeProgress(int nextProgress) {
		int duration = Math.max(1, SpaceFoldConfig.factoryDurationTicks);
		Object2LongMap<ItemVariant> deltas = new Object2LongOpenHashMap<>();
		for (SimulationResult.Material material : Objects.requireNonNull(templateResult).materials()) {
			long total = material.count();
			// Using the difference of floors makes the per-step shares add up to exactly the
			// total. For total 3 and duration 4, steps 1 to 4 take 0, 1, 1 and 1.
			long delta = total * nextProgress / duration - total * (nextProgress - 1) / duration;
			if (delta > 0) {
				// Merging combines duplicate template entries for one variant into a single
				// charge.
				deltas.mergeLong(material.item(), delta, Long::sum);
			}
		}
		// Every material is checked before any is deducted, so a shortage leaves the buffer
		// untouched.
		for (Object2LongMap.Entry<ItemVariant> entry : deltas.object2LongEntrySet()) {
			if (materials.getLong(entry.getKey()) < entry.getLongValue()) {
				return false;
			}
		}
		// Deducting here can't go negative, because the loop above returned early on any
		// shortfall.
		for (Object2LongMap.Entry<ItemVariant> entry : deltas.object2LongEntrySet()) {
			materials.mergeLong(entry.getKey(), -entry.getLongValue(), Long::sum);
		}
		energy -= SpaceFoldConfig.factoryEnergyPerTick;
		return true;
	}

	/**
	 * Drops variants the current template no longer uses and clamps the rest to the full
	 * requirement. It builds a separate map so the entry set is not changed while it is being
	 * iterated.
	 */
	private void pruneMaterials() {
		Object2LongMap<ItemVariant> kept = new Object2LongOpenHashMap<>();
		for (Object2LongMap.Entry<ItemVariant> entry : materials.object2LongEntrySet()) {
			long cap = requiredAmount(entry.getKey());
			if (cap > 0) {
				kept.put(entry.getKey(), Math.min(entry.getLongValue(), cap));
			}
		}
		materials.clear();
		for (Object2LongMap.Entry<ItemVariant> entry : kept.object2LongEntrySet()) {
			materials.put(entry.getKey(), entry.getLongValue());
		}
	}

	/**
	 * The cap is the part of the requirement still to be spent, and space is that cap minus what
	 * is already buffered. For example, required 8, consumed 3 and buffered 2 accept at most 3
	 * more.
	 */
	private long insertMaterial(ItemVariant resource, long maxAmount) {
		long cap = requiredAmount(resource) - consumedAmount(resource);
		if (cap <= 0) {
			return 0;
		}
		long space = cap - materials.getLong(resource);
		if (space <= 0) {
			return 0;
		}
		long moved = Math.min(maxAmount, space);
		if (moved <= 0) {
			return 0;
		}
		materials.mergeLong(resource, moved, Long::sum);
		setChanged();
		return moved;
	}

	/**
	 * Every call resets progress to 0, which also makes consumedAmount 0 during the prune. An
	 * empty item leaves ERROR_NONE with no result, so pruning clears all materials.
	 */
	private void resolveTemplate() {
		templateResult = null;
		errorCode = ERROR_NONE;
		progress = 0;
		if (item.isEmpty()) {
			pruneMaterials();
			return;
		}
		if (!isTemplateStack(item)) {
			errorCode = ERROR_INVALID;
		} else if (item.getOrDefault(CoreModule.ROOM_SIDE.get(), false)) {
			errorCode = ERROR_ROOM_SIDE;
		} else {
			SimulationResult result = item.get(CoreModule.SIMULATION_RESULT.get());
			if (result == null) {
				errorCode = ERROR_NO_RESULT;
			} else if (result.failed()) {
				errorCode = ERROR_FAILED;
			} else {
				templateResult = result;
			}
		}
		pruneMaterials();
	}

	/**
	 * Produces at once, without spending materials or energy, but it still needs a receiver. It
	 * returns false when none is found, leaving findEmptyFactory's error code in place.
	 */
	public boolean creativeInstantProduce() {
		if ((errorCode != ERROR_NONE && errorCode != ERROR_NO_RECEIVER && errorCode != ERROR_OBSTRUCTED) || templateResult == null) {
			return false;
		}
		FactoryBlockEntity receiver = findEmptyFactory();
		if (receiver == null) {
			return false;
		}
		progress = 0;
		produce(receiver);
		return true;
	}

	/**
	 * Replaces any delivery already pending. findEmptyFactory only picks factories whose isEmpty
	 * is true, so a producer never overwrites another producer's pending item.
	 */
	public void acceptPending(ItemStack stack, int ticks) {
		pendingItem = stack;
		pendingTicks = ticks;
		setChanged();
	}

	/**
	 * The copy takes the simulation result, custom name and paints from the template. The beam
	 * particle lasts the same 10 ticks as the receiver's pending delay.
	 */
	private void produce(FactoryBlockEntity receiver) {
		ServerLevel level = (ServerLevel) Objects.requireNonNull(this.level);
		ItemStack made = new ItemStack(CoreModule.REPEATER.get(), 1);
		made.set(CoreModule.SIMULATION_RESULT.get(), templateResult);
		Component name = item.get(DataComponents.CUSTOM_NAME);
		if (name != null) {
			made.set(DataComponents.CUSTOM_NAME, name);
		}
		RepeaterPaints paints = paintsOf(item);
		if (!paints.isEmpty()) {
			made.set(CoreModule.REPEATER_PAINT.get(), paints);
		}
		int duration = 10;
		receiver.acceptPending(made, duration);
		shake();
		level.playSound(null, getBlockPos(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 0.8f + level.getRandom().nextFloat() * 0.4f);
		Vec3 from = Vec3.atCenterOf(getBlockPos().above());
		Vec3 to = Vec3.atCenterOf(receiver.getBlockPos().above());
		level.sendParticles(new BeamParticleOptions(from, to, duration), from.x, from.y, from.z, 1, 0.0, 0.0, 0.0, 0.0);
	}

	@Override
	public int getContainerSize() {
		return 2;
	}

	/**
	 * A present template limits the container to single items.
	 */
	@Override
	public int getMaxStackSize() {
		return item.isEmpty() ? Container.super.getMaxStackSize() : 1;
	}

	/**
	 * Counting the pending item as content stops two producers from choosing the same receiver
	 * during its delivery delay.
	 */
	@Override
	public boolean isEmpty() {
		return item.isEmpty() && pendingItem.isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		return slot == TEMPLATE_SLOT ? item : ItemStack.EMPTY;
	}

	/**
	 * Only the template slot can be removed. Any removal marks the template dirty, so the next
	 * tick resets progress and prunes materials.
	 */
	@Override
	public ItemStack removeItem(int slot, int count) {
		if (slot != TEMPLATE_SLOT || item.isEmpty()) {
			return ItemStack.EMPTY;
		}
		ItemStack result;
		if (item.getCount() <= count) {
			result = item;
			item = ItemStack.EMPTY;
		} else {
			result = item.copyWithCount(count);
			item.shrink(count);
		}
		templateDirty = true;
		refresh();
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		if (slot != TEMPLATE_SLOT) {
			return ItemStack.EMPTY;
		}
		ItemStack result = item;
		item = ItemStack.EMPTY;
		templateDirty = true;
		refresh();
		return result;
	}

	@Override
	public void setItem(int slot, ItemStack itemStack) {
		// Material writes are turned into an insertMaterial call, and nothing is stored in a slot.
		if (slot == MATERIAL_SLOT) {
			if (!itemStack.isEmpty()) {
				insertMaterial(ItemVariant.of(itemStack), itemStack.getCount());
			}
			return;
		}
		// While a delivery is pending, template writes are ignored, so the pending stack can't be
		// displaced.
		if (!pendingItem.isEmpty()) {
			return;
		}
		item = itemStack;
		templateDirty = true;
		refresh();
	}

	@Override
	public void clearContent() {
		item = ItemStack.EMPTY;
		templateDirty = true;
		refresh();
	}

	/**
	 * A template can be placed only when nothing is installed or pending. Material items are
	 * accepted only if the current template needs them.
	 */
	@Override
	public boolean canPlaceItem(int slot, ItemStack itemStack) {
		if (slot == TEMPLATE_SLOT) {
			return item.isEmpty() && pendingItem.isEmpty();
		}
		if (slot == MATERIAL_SLOT) {
			return requiredAmount(ItemVariant.of(itemStack)) > 0;
		}
		return false;
	}

	@Override
	public boolean stillValid(Player player) {
		return Container.stillValidBlockEntity(this, player);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("template", ItemStack.OPTIONAL_CODEC, item);
		output.putLong("energy", energy);
		output.putInt("progress", progress);
		// Each buffered count is stored as a Material record, which narrows the long to an int.
		List<SimulationResult.Material> storedMaterials = new ArrayList<>();
		for (Object2LongMap.Entry<ItemVariant> entry : materials.object2LongEntrySet()) {
			storedMaterials.add(new SimulationResult.Material(entry.getKey(), (int) entry.getLongValue()));
		}
		output.store("materials", SimulationResult.Material.CODEC.listOf(), storedMaterials);
		output.store("pendingItem", ItemStack.OPTIONAL_CODEC, pendingItem);
		output.putInt("pendingTicks", pendingTicks);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		item = input.read("template", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		energy = input.getLongOr("energy", 0);
		int savedProgress = input.getIntOr("progress", 0);
		List<SimulationResult.Material> storedMaterials = input.read("materials", SimulationResult.Material.CODEC.listOf()).orElse(List.of());
		this.materials.clear();
		for (SimulationResult.Material material : storedMaterials) {
			this.materials.put(material.item(), material.count());
		}
		// The template is resolved right away, so the dirty flag is cleared. The saved progress is
		// restored only for a valid template, because resolveTemplate always zeroes it.
		templateDirty = false;
		resolveTemplate();
		progress = errorCode == ERROR_NONE ? savedProgress : 0;
		pendingItem = input.read("pendingItem", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		pendingTicks = input.getIntOr("pendingTicks", 0);
		shakeTime = input.getLongOr("shakeTime", -1);
		progressTime = input.getLongOr("progressTime", -1);
	}

	/**
	 * Client-side load takes only the fields needed for display. Setting the dirty flag has no
	 * effect, because tick returns on the client.
	 */
	@Override
	protected void readPacketData(ValueInput valueInput) {
		item = valueInput.read("template", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		progress = valueInput.getIntOr("progress", 0);
		shakeTime = valueInput.getLongOr("shakeTime", -1);
		progressTime = valueInput.getLongOr("progressTime", -1);
		templateDirty = true;
	}

	@Override
	protected void writePacketData(ValueOutput valueOutput) {
		valueOutput.store("template", ItemStack.OPTIONAL_CODEC, item);
		valueOutput.putInt("progress", progress);
		valueOutput.putLong("shakeTime", shakeTime);
		valueOutput.putLong("progressTime", progressTime);
	}

	/**
	 * Insert tries the material buffer first and falls back to the template slot. Extract works
	 * only on the template item. Each change registers a close callback that undoes it if the
	 * transaction aborts.
	 */
	private final class FactoryItemStorage implements Storage<ItemVariant> {

		@Override
		public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			if (maxAmount <= 0) {
				return 0;
			}
			long materialMoved = insertMaterial(resource, maxAmount);
			if (materialMoved > 0) {
				SpaceFoldUtil.onClose(transaction, result -> {
					if (result.wasAborted()) {
						materials.mergeLong(resource, -materialMoved, Long::sum);
					}
				});
				return materialMoved;
			}
			// A single item is taken as the template, whatever maxAmount is.
			ItemStack incoming = resource.toStack(1);
			if (!canPlaceItem(TEMPLATE_SLOT, incoming)) {
				return 0;
			}
			item = incoming;
			templateDirty = true;
			refresh();
			SpaceFoldUtil.onClose(transaction, result -> {
				if (result.wasAborted()) {
					item = ItemStack.EMPTY;
					refresh();
				}
			});
			return 1;
		}

		@Override
		public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
			if (item.isEmpty() || !ItemVariant.of(item).equals(resource)) {
				return 0;
			}
			long moved = Math.min(maxAmount, item.getCount());
			if (moved <= 0) {
				return 0;
			}
			// The copy and the old dirty flag are saved first, so an aborted transaction restores
			// the exact earlier state.
			ItemStack before = item.copy();
			boolean dirty = templateDirty;
			item.shrink((int) moved);
			if (item.isEmpty()) {
				item = ItemStack.EMPTY;
			}
			templateDirty = true;
			refresh();
			SpaceFoldUtil.onClose(transaction, result -> {
				if (result.wasAborted()) {
					item = before;
					templateDirty = dirty;
					refresh();
				}
			});
			return moved;
		}

		/**
		 * Only the template is listed, and its view reports a capacity of 1. Buffered materials
		 * are not visible here.
		 */
		@Override
		public Iterator<StorageView<ItemVariant>> iterator() {
			List<StorageView<ItemVariant>> views = new ArrayList<>();
			if (!item.isEmpty()) {
				views.add(new StorageView<>() {
					@Override
					public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
						return FactoryItemStorage.this.extract(resource, maxAmount, transaction);
					}

					@Override
					public boolean isResourceBlank() {
						return false;
					}

					@Override
					public ItemVariant getResource() {
						return ItemVariant.of(item);
					}

					@Override
					public long getAmount() {
						return item.getCount();
					}

					@Override
					public long getCapacity() {
						return 1;
					}
				});
			}
			return views.iterator();
		}
	}

	private final class FactoryEnergyStorage implements EnergyStorage {

		/**
		 * Accepts energy only up to the configured buffer, and hands it back if the transaction
		 * aborts.
		 */
		@Override
		public long insert(long maxAmount, TransactionContext transaction) {
			long space = SpaceFoldConfig.factoryEnergyBuffer - energy;
			if (space <= 0) {
				return 0;
			}
			long moved = Math.min(maxAmount, space);
			if (moved <= 0) {
				return 0;
			}
			energy += moved;
			setChanged();
			SpaceFoldUtil.onClose(transaction, result -> {
				if (result.wasAborted()) {
					energy -= moved;
				}
			});
			return moved;
		}

		@Override
		public boolean supportsExtraction() {
			return false;
		}

		/**
		 * Energy can't be pulled out; it leaves only through consumeProgress.
		 */
		@Override
		public long extract(long maxAmount, TransactionContext transaction) {
			return 0;
		}

		@Override
		public long getAmount() {
			return energy;
		}

		@Override
		public long getCapacity() {
			return SpaceFoldConfig.factoryEnergyBuffer;
		}
	}

}
