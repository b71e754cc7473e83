/*
 * Shows a simulator container as a teleport button and a simulate button, plus a 3D preview of the
 * last result's snapshot that can be rotated by dragging. Results come in through acceptResult.
 * They go straight into the open screen when its container id matches. Otherwise they wait in a
 * static map keyed by container id, which init drains. Every tick the screen re-reads the menu's
 * room status to enable the buttons and set their tooltips. It also syncs the preview yaw with the
 * yaw saved per snapshot in PreviewCache, and shows a pin button while the two differ.
 */
package snownee.spacefold.client;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

import snownee.kiwi.network.KPacketSender;

import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.client.room.VoxelRoomRenderState;
import snownee.spacefold.dim.Simulate;
import snownee.spacefold.dim.SimulationManager;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.menu.SimulatorMenu;
import snownee.spacefold.network.CSimulatorUsePacket;

/**
 * The simulator GUI: teleport and simulate buttons stacked next to a drag-rotatable preview of the
 * last result's snapshot. Closing the screen closes the container.
 */
public class SimulatorScreen extends Screen implements MenuAccess<SimulatorMenu> {
	private static final int BUTTON_WIDTH = 120;
	private static final int BUTTON_HEIGHT = 20;
	private static final int GAP = 4;
	private static final int TITLE_COLOR = 0xFFFFFFFF;
	private static final int PREVIEW = 128;    // snapshot preview square
	private static final float PREVIEW_PITCH = 25f;    // snapshot-preview downward tilt (deg)
	// Results that arrive while no matching SimulatorScreen is open. Keyed by containerId.
	private static final Int2ObjectMap<@Nullable SimulationResult> PENDING_RESULTS = new Int2ObjectOpenHashMap<>();

	private final SimulatorMenu menu;
	private @Nullable Button teleportButton;
	private @Nullable Button simulateButton;
	private @Nullable Button pinButton;
	private @Nullable SimulationResult lastResult;
	/**
	 * Top edge of the teleport button, kept from init so the title can be drawn a fixed distance
	 * above it.
	 */
	private int buttonsY;
	/// Preview orbit yaw, drag-controlled. Restored per snapshot from {@link PreviewCache}.
	private float previewYaw = PreviewCache.DEFAULT_YAW;
	/**
	 * Snapshot id whose saved yaw was last loaded into previewYaw; Integer.MIN_VALUE matches the
	 * id used when there is no result, so no reload happens until a real snapshot appears.
	 */
	private int previewYawSnapshotId = Integer.MIN_VALUE;
	/**
	 * Set by a left click on the preview; while set, drags rotate the preview and the next release
	 * is consumed.
	 */
	private boolean rotating;

	public SimulatorScreen(SimulatorMenu menu, Inventory inventory, Component title) {
		super(title);
		this.menu = menu;
	}

	/// Applies the result to the open screen of this container, or keeps it until such a screen initializes.
	public static void acceptResult(int containerId, @Nullable SimulationResult result) {
		Minecraft minecraft = Minecraft.getInstance();
		// Only the screen currently shown is checked, so a result for another container, or one
		// that arrives while no simulator screen is open, is stored instead.
		if (minecraft.screen instanceof SimulatorScreen screen && screen.menu.containerId == containerId) {
			screen.lastResult = result;
			screen.updateButtons();
		} else {
			// A later result for the same container id replaces an earlier unclaimed one; a null
			// result is stored too.
			PENDING_RESULTS.put(containerId, result);
		}
	}

	@Override
	protected void init() {
		var x = (this.width - BUTTON_WIDTH) / 2;
		// With a height of 240 this gives y = 120 - 20 - 2 = 98, and the simulate button sits at
		// 122, so the 4-pixel gap straddles the vertical center.
		var y = this.height / 2 - BUTTON_HEIGHT - GAP / 2;
		this.buttonsY = y;
		this.teleportButton = addRenderableWidget(Button.builder(
				Component.translatable("gui.spacefold.teleport"),
				button -> press(SpaceFoldClientConfig.roomWindows ? 0 : 1)
		).bounds(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		this.simulateButton = addRenderableWidget(Button.builder(
				Component.translatable("gui.spacefold.simulate"),
				button -> press(2)
		).bounds(x, y + BUTTON_HEIGHT + GAP, BUTTON_WIDTH, BUTTON_HEIGHT).build());
		// Small pin button under the preview; shown only when the drag deviates from the saved yaw.
		this.pinButton = addRenderableWidget(Button.builder(
				Component.translatable("gui.spacefold.pin_rotation"),
				button -> pinRotation()
		).bounds(0, 0, 56, 16).build());
		pinButton.visible = false;

		// A result already set on this instance is kept; otherwise a pending one for this
		// container id is taken and removed from the map.
		if (this.lastResult == null) {
			this.lastResult = PENDING_RESULTS.remove(this.menu.containerId);
		}
		updateButtons();
		updatePinButton();
	}

	@Override
	public void tick() {
		super.tick();
		// Room status and cooldown can change while the screen is open, so buttons and tooltips
		// are refreshed every tick.
		updateButtons();
		updatePinButton();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		drawPreview(graphics);
		var titleWidth = this.font.width(this.title);
		// GAP * 4 places the title 16 pixels above the buttons, centered horizontally.
		graphics.text(this.font, this.title, (this.width - titleWidth) / 2, this.buttonsY - GAP * 4, TITLE_COLOR, true);
	}

	/// 3D preview of the snapshot of this screen's last result, orbiting drag-controlled.
	private void drawPreview(GuiGraphicsExtractor graphics) {
		if (lastResult == null || !lastResult.hasSnapshot()) {
			return;
		}
		var snapshot = PreviewCache.getSnapshot(lastResult.snapshotId());
		if (snapshot == null) return; // snapshot not available yet
		var px = previewX();
		var py = previewY();
		var state = VoxelRoomRenderState.of(snapshot, lastResult.snapshotId(), previewYaw, PREVIEW_PITCH,
				px, py, px + PREVIEW, py + PREVIEW, graphics.scissorStack.peek());
		if (state != null) {
			graphics.guiRenderState.addPicturesInPictureState(state);
			state.submitDebugOutline(graphics);
		}
	}

	private int previewX() {
		var px = this.width / 2 + BUTTON_WIDTH / 2 + GAP * 4;
		// Example with width 320: px = 160 + 60 + 16 = 236, and 236 + 128 exceeds 316, so px
		// becomes 320 - 128 - 4 = 188.
		if (px + PREVIEW > this.width - GAP) px = this.width - PREVIEW - GAP; // narrow screens
		return Math.max(px, GAP);
	}

	private int previewY() {
		var py = (this.height - PREVIEW) / 2;
		// Example with height 100: py = -14, and -14 + 128 exceeds 96, so py becomes -32, which
		// the max below raises to 4.
		if (py + PREVIEW > this.height - GAP) py = this.height - PREVIEW - GAP; // short screens
		return Math.max(py, GAP);
	}

	private boolean isOnPreview(double mouseX, double mouseY) {
		var px = previewX();
		var py = previewY();
		// Bounds are half-open, so the square covers exactly PREVIEW pixels per side.
		return mouseX >= px && mouseX < px + PREVIEW && mouseY >= py && mouseY < py + PREVIEW;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only a left click on a snapshot preview starts rotation, and returning true keeps the
		// click from reaching widgets.
		if (event.button() == 0 && lastResult != null && lastResult.hasSnapshot() && isOnPreview(event.x(), event.y())) {
			rotating = true;
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (rotating) {
			// Each pixel of horizontal drag turns the preview 1.5 degrees; vertical drag is
			// ignored and the yaw is left unwrapped.
			previewYaw += (float)dragX * 1.5f;
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (rotating) {
			rotating = false;
			return true;
		}
		return super.mouseReleased(event);
	}

	private void updatePinButton() {
		if (pinButton == null) return;
		var snapshotId = lastResult == null ? Integer.MIN_VALUE : lastResult.snapshotId();
		// A new snapshot loads its saved yaw; a negative id (no snapshot) falls back to the default yaw.
		if (snapshotId != previewYawSnapshotId) {
			previewYawSnapshotId = snapshotId;
			previewYaw = snapshotId >= 0 ? PreviewCache.getYaw(snapshotId) : PreviewCache.DEFAULT_YAW;
		}
		// wrapDegrees treats angles a full turn apart as equal: a yaw of 370 against a saved 10
		// wraps to 0 and hides the pin, while any difference above half a degree shows it.
		var changed = snapshotId >= 0 && Math.abs(Mth.wrapDegrees(previewYaw - PreviewCache.getYaw(snapshotId))) > 0.5f;
		pinButton.visible = changed;
		pinButton.active = changed;
		if (changed) {
			// Centers the 56-pixel pin button under the preview, (128 - 56) / 2 = 36 pixels in.
			pinButton.setX(previewX() + (PREVIEW - pinButton.getWidth()) / 2);
			pinButton.setY(previewY() + PREVIEW + GAP);
		}
	}

	private void pinRotation() {
		if (lastResult == null || !lastResult.hasSnapshot()) return;
		// Once the saved yaw equals the current one, the refresh below hides the pin.
		PreviewCache.setYaw(lastResult.snapshotId(), previewYaw);
		updatePinButton();
	}

	private void updateButtons() {
		var status = this.menu.roomStatus();
		// Teleport stays usable in every status except RUNNING.
		Objects.requireNonNull(this.teleportButton).active = status != SimulationManager.RoomStatus.RUNNING;
		// Once teleport is usable again, the reason it showed is dropped.
		if (this.teleportButton.active) this.teleportButton.setTooltip(null);
		// With a negative room index, simulate is disabled with no tooltip, while teleport still
		// follows the status alone.
		if (this.menu.roomIndex() < 0) {
			Objects.requireNonNull(this.simulateButton).active = false;
			this.simulateButton.setTooltip(null);
			return;
		}

		var ready = status == SimulationManager.RoomStatus.READY;
		Objects.requireNonNull(this.simulateButton).active = ready;
		if (!ready) {
			// One reason, onto whichever button is unusable.
			var tooltip = Tooltip.create(reason(status, this.menu.cooldownSeconds()));
			this.simulateButton.setTooltip(tooltip);
			if (!this.teleportButton.active) this.teleportButton.setTooltip(tooltip);
			return;
		}

		if (this.lastResult == null) {
			this.simulateButton.setTooltip(null);
			return;
		}

		var tooltip = this.lastResult.failed() ? null : SimulationTooltip.of(this.lastResult, true, false);
		// A successful result without tooltip content shows nothing; a failed result always gets
		// the header below.
		if (tooltip == null && !this.lastResult.failed()) {
			this.simulateButton.setTooltip(null);
			return;
		}

		var lastResultInfo = Component.translatable("gui.spacefold.last_result");
		if (this.lastResult.failed()) {
			// Falls back to a generic failure message when the result carries no failure key.
			lastResultInfo.append(Component.literal("\n")).append(Component.translatable(
					this.lastResult.failure().orElse("tip.spacefold.simulation_failed")
			));
		}
		this.simulateButton.setTooltip(Tooltip.create(lastResultInfo, Optional.ofNullable(tooltip), null));
	}

	private static Component reason(SimulationManager.RoomStatus status, int cooldownSeconds) {
		if (status == SimulationManager.RoomStatus.RUNNING) {
			return Component.translatable("tip.spacefold.simulation_running");
		}
		// Every status other than RUNNING reaches here, so it is reported as a cooldown.
		return Component.translatable("tip.spacefold.simulation_cooldown", cooldownSeconds);
	}

	private void press(int buttonId) {
		// The server ignores a spectator's button presses, so in the simulate dimension the
		// simulator under the crosshair is used through its own packet.
		if (buttonId != 2 && this.minecraft.level != null && this.minecraft.level.dimension().equals(Simulate.DIMENSION)
				&& this.minecraft.hitResult instanceof BlockHitResult hit) {
			KPacketSender.sendToServer(new CSimulatorUsePacket(hit.getBlockPos(), SpaceFoldClientConfig.roomWindows));
			return;
		}
		// The button id reaches the server as a container button click for this menu.
		Objects.requireNonNull(this.minecraft.gameMode).handleInventoryButtonClick(this.menu.containerId, buttonId);
	}

	@Override
	public SimulatorMenu getMenu() {
		return this.menu;
	}

	@Override
	public void onClose() {
		// Closes the player's container first so the server-side menu is closed along with the
		// screen.
		Objects.requireNonNull(this.minecraft.player).closeContainer();
		super.onClose();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean isInGameUi() {
		return true;
	}
}
