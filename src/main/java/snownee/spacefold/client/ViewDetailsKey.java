package snownee.spacefold.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Objects;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.block.entity.FactoryBlockEntity;
import snownee.spacefold.menu.RepeaterMenu;
import snownee.spacefold.network.CRepeaterConfigPacket;
import snownee.spacefold.network.SViewDetailsPacket;

/**
 * The "view details" key: held over a slot, it triggers the factory's configure button, opens the
 * repeater configure screen for a template stack, or opens {@link DetailsScreen} for a simulation
 * result.
 */
public final class ViewDetailsKey {
	/// How long the key must be held before the action fires (ms).
	private static final int HOLD_MILLIS = 450;
	/**
	 * Null until register() runs; isDown() requires it.
	 */
	@Nullable
	public static KeyMapping KEY;
	/**
	 * -1 means no hold is in progress.
	 */
	private static long holdStart = -1;

	private ViewDetailsKey() {
	}

	public static void register() {
		KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.spacefold.view_details",
				GLFW.GLFW_KEY_V,
				KeyMapping.Category.register(SpaceFold.id("main"))
		));
	}

	/**
	 * True while the bound key is held. Keyboard keys are polled directly from the window so the
	 * state is also available while a screen is open.
	 */
	public static boolean isDown() {
		// Throws if register() has not been called.
		var key = KeyMappingHelper.getBoundKeyOf(Objects.requireNonNull(KEY));
		if (key.getType() == InputConstants.Type.KEYSYM) {
			return InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), key.getValue());
		}
		// Mouse binds don't go through the keyboard query.
		return KEY.isDown();
	}

	/// 0 while not being held, else the hold progress in [0, 1].
	public static float progress() {
		if (holdStart < 0 || !isDown()) return 0;
		// Elapsed time over 450 ms, clamped: 225 ms held gives 0.5.
		return Mth.clamp((float)(Util.getMillis() - holdStart) / HOLD_MILLIS, 0f, 1f);
	}

	/**
	 * Tracks the hold over the hovered slot and fires the matching action once the hold completes.
	 * Hovering nothing usable resets the hold.
	 */
	public static void tick(@Nullable Slot hoveredSlot) {
		var minecraft = Minecraft.getInstance();
		// Factory screen: holding over the first slot presses the menu's button 0.
		if (hoveredSlot != null && minecraft.screen instanceof FactoryScreen factoryScreen && hoveredSlot.index == 0) {
			if (hoveredSlot.getItem().isEmpty()) {
				holdStart = -1;
				return;
			}
			// Called every tick; fires once per completed hold, after which a new hold must run
			// the full time.
			if (consumeHold()) {
				Objects.requireNonNull(minecraft.gameMode).handleInventoryButtonClick(factoryScreen.getMenu().containerId, 0);
			}
			return;
		}
		var stack = hoveredSlot == null ? ItemStack.EMPTY : hoveredSlot.getItem();
		// Hovering nothing or an empty slot resets the hold. Moving between two usable slots keeps
		// the running hold.
		if (stack.isEmpty()) {
			holdStart = -1;
			return;
		}
		// Without a simulation result, only a configurable template stack in the player's own
		// inventory reacts: the hold asks the server to open its configure screen.
		if (!stack.has(CoreModule.SIMULATION_RESULT.get())) {
			if (hoveredSlot != null && minecraft.player != null && hoveredSlot.container == minecraft.player.getInventory() && canConfigure(stack)) {
				if (consumeHold()) {
					// The open container is closed before the server is asked to open the
					// configure screen.
					minecraft.player.closeContainer();
					KPacketSender.sendToServer(new CRepeaterConfigPacket(hoveredSlot.getContainerSlot()));
				}
				return;
			}
			holdStart = -1;
			return;
		}
		if (consumeHold()) {
			// A configurable stack in the player's own inventory passes its slot so the details
			// screen can offer configuring; anywhere else it stays view-only (-1).
			int slot = hoveredSlot != null && minecraft.player != null && hoveredSlot.container == minecraft.player.getInventory()
					&& RepeaterMenu.canConfigure(minecraft.player, stack) ? hoveredSlot.getContainerSlot() : -1;
			// Closes the current container before the details screen replaces it.
			Objects.requireNonNull(minecraft.player).closeContainer();
			minecraft.setScreen(new DetailsScreen(SViewDetailsPacket.entriesFrom(stack), false, SViewDetailsPacket.snapshotIdFrom(stack), slot, stack));
		}
	}

	public static boolean canConfigure(ItemStack stack) {
		var minecraft = Minecraft.getInstance();
		return minecraft.player != null && FactoryBlockEntity.isTemplateStack(stack) && RepeaterMenu.canConfigure(minecraft.player, stack);
	}

	/// Returns true exactly once when the hold reaches the threshold.
	private static boolean consumeHold() {
		// Releasing the key at any point cancels the hold.
		if (!isDown()) {
			holdStart = -1;
			return false;
		}
		var now = Util.getMillis();
		if (holdStart < 0) {
			holdStart = now;
		}
		// Fires on the first tick at least 450 ms after the hold began.
		if (now - holdStart < HOLD_MILLIS) return false;
		holdStart = -1;    // consume: the next hold starts a fresh one
		return true;
	}
}
