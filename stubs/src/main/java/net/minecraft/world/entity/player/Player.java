// Stand-in for Minecraft's Player (the game is not served by any registry): a living entity with an
// inventory, abilities and an open menu.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final String name;
	public @Nullable AbstractContainerMenu containerMenu;
	private boolean shiftKeyDown;

	protected Player(Level level, String name) {
		super(EntityType.PLAYER, level);
		this.name = name;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	public void onUpdateAbilities() {
	}

	public Component getName() {
		return Component.literal(name);
	}

	public abstract boolean isCreative();

	public abstract boolean isSpectator();

	public boolean preventsBlockDrops() {
		return abilities.instabuild;
	}

	public double blockInteractionRange() {
		return isCreative() ? 5.0 : 4.5;
	}

	/** The block's centre is within reach of the eyes, plus the buffer. */
	public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) {
		double range = blockInteractionRange() + buffer;
		// Minecraft measures to the nearest point of the block's box rather than its centre, so it
		// reaches slightly farther.
		return getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) < range * range;
	}

	public OptionalInt openMenu(@Nullable MenuProvider provider) {
		return OptionalInt.empty();
	}

	public void closeContainer() {
		// Minecraft resets this to the player's own inventory menu, not null.
		containerMenu = null;
	}

	public void sendSystemMessage(Component message) {
	}

	public boolean isShiftKeyDown() {
		return shiftKeyDown;
	}

	public void setShiftKeyDown(boolean shiftKeyDown) {
		this.shiftKeyDown = shiftKeyDown;
	}

	public boolean isSecondaryUseActive() {
		return shiftKeyDown;
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.OFFHAND_SLOT, stack);
	}

	@Override
	public ItemStack getMainHandItem() {
		return inventory.getSelectedItem();
	}

	@Override
	public ItemStack getOffhandItem() {
		return inventory.getItem(Inventory.OFFHAND_SLOT);
	}
}
