package snownee.spacefold.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import it.unimi.dsi.fastutil.ints.Int2FloatMap;
import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.gui.GuiMetadataSection;
import net.minecraft.client.resources.metadata.gui.GuiSpriteScaling;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Vector2i;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import snownee.jade.overlay.FloatBlitRenderState;
import snownee.kiwi.network.KPacketSender;
import snownee.spacefold.CoreModule;
import snownee.spacefold.SpaceFold;
import snownee.spacefold.SpaceFoldClientConfig;
import snownee.spacefold.client.room.RadialGraphLayout;
import snownee.spacefold.client.room.RoomSkyRenderState;
import snownee.spacefold.client.room.VoxelRoomRenderState;
import snownee.spacefold.dim.RoomSnapshot;
import snownee.spacefold.dim.SimulationResult;
import snownee.spacefold.network.CRepeaterConfigPacket;
import snownee.spacefold.network.SViewDetailsPacket;
import snownee.spacefold.util.SpaceFoldUtil;

/** Inspector for a room: a space tab with the room's dependency graph and a materials tab. */
public class DetailsScreen extends Screen {

	private static final int TEXT_COLOR = 0xFFFFFFFF;
	private static final int MUTED_COLOR = 0xFFA0A0A0;

	/** Duration of the one-shot open / close animation (ms). */
	private static final long ANIMATION_MS = 350;
	/** Duration of the FOV animation while opening (ms). */
	private static final long FOV_ANIMATION_MS = 3000;
	/** Fraction of the animation after which the UI starts fading in (0..1). */
	private static final float UI_DELAY = 0.35F;
	private static final float PREVIEW_PITCH = 25F;

	private static final float MIN_ZOOM = 0.2F;
	private static final float MAX_ZOOM = 4F;
	private static final float INITIAL_ZOOM = 3F;
	/** Mouse-wheel zoom sensitivity (per scroll unit). */
	private static final double ZOOM_SPEED = 0.15;
	/** Time constant for the scroll zoom to ease toward its target (ms). */
	private static final double ZOOM_SMOOTHING_MS = 90;

	private static final int CONFIG_SIZE = 20;
	private static final int CONFIG_MARGIN = 6;
	private static final int CONFIG_COLOR = 0xFF1E1E1E;
	private static final int CONFIG_HOVER_COLOR = 0xFF4A4A4A;

	/** Node size in layout units; on screen it is scaled by {@link #zoom} (square). */
	private static final float GRAPH_NODE_SIZE = 64F;
	/** Zoom level at/above which roaming is replaced by focusing the node under the camera. */
	private static final float FOCUS_ZOOM = 2.25F;
	private static final long FOCUS_FADE_MS = 250;
	/** Pan margin beyond the outermost nodes, as a fraction of the screen's half-min. */
	private static final float PULL_SCREEN_FRACTION = 0.55F;
	/**
	 * Max camera offset from the focused node, as a fraction of the screen's half-min, before focus
	 * mode can be entered by zooming in. Keeps the centered node on-screen instead of an empty field.
	 */
	private static final float FOCUS_CAPTURE_SCREEN_FRACTION = 0.35F;
	/** How far ({@code t}) the camera is nudged toward the node near the cursor on a zoom-in. */
	private static final float ZOOM_NUDGE = 0.35F;
	/** Spring stiffness pulling the camera toward a recentring target (fly-to / focus), 1/s^2. */
	private static final double CAM_SPRING = 90;
	/** Exponential ease rate while dragging to the clamped point. */
	private static final double CAM_DRAG_EASE = 12;
	/** Exponential decay rate of the momentum carried after releasing a pan. */
	private static final double CAM_FRICTION = 6;
	/** Padding of the node background sprites on each side (px). */
	private static final int NODE_BACKGROUND_MARGIN = 12;
	/** Yaw change per dragged pixel in focus mode. */
	private static final float FOCUS_YAW_SPEED = 1.5F;
	/** Background rotation per layout unit of horizontal camera travel. */
	private static final float PAN_BACKGROUND_ROTATION = 0.0005F;

	/**
	 * Centers horizontally on the given x with its top at y. It does not adjust for screen edges.
	 */
	private static final ClientTooltipPositioner CENTERED_TOOLTIP_POSITIONER =
			(screenWidth, screenHeight, mouseX, mouseY, tooltipWidth, tooltipHeight) -> new Vector2i(mouseX - tooltipWidth / 2, mouseY);

	private static final WidgetSprites TAB_SPRITES = new WidgetSprites(
			Identifier.withDefaultNamespace("widget/tab_selected"),
			Identifier.withDefaultNamespace("widget/tab"),
			Identifier.withDefaultNamespace("widget/tab_selected_highlighted"),
			Identifier.withDefaultNamespace("widget/tab_highlighted"));

	/** Last selected tab, reopened next time. */
	private static int lastTabIndex;

	private final List<SViewDetailsPacket.Entry> entries;
	private final boolean showProgress;
	private final int snapshotId;

	private final long openedAt;
	private final Tab spaceTab;
	private final Tab materialsTab;
	/** The two pages, index = {@link TabNavigationBar} index. */
	private final List<Tab> tabs;
	private final TabManager tabManager;
	/** Radial tree layout of the room's repeater dependencies. */
	private final RadialGraphLayout graphLayout;
	@Nullable
	private MaterialList materialList;
	@Nullable
	private TabNavigationBar tabNavigationBar;
	private long closingAt;
	private boolean closing;
	/** Progress ({@link #progress()}) at the moment a close starts — the close fades out from here. */
	private float closeStartProgress = 1F;
	/** FOV progress ({@link #fovProgress()}) at the moment a close starts. */
	private float closeStartFov = 1F;
	/** Graph zoom: the layout-to-screen scale. */
	private float zoom = INITIAL_ZOOM;
	/** Eased toward by {@link #updateZoom()}; {@link #zoom} trails it (see {@link #ZOOM_SMOOTHING_MS}). */
	private float targetZoom = INITIAL_ZOOM;
	/** Spring velocity of {@link #zoom} while zooming into a focus. */
	private double zoomVelocity;
	/** Set while the zoom springs into a freshly entered focus. */
	private boolean focusZoomActive;
	/** Animation clock for {@link #zoom}. */
	private long zoomUpdatedAt = Util.getMillis();
	/** Camera position in layout units. */
	private double camX, camY;
	/** Recentring spring velocity. */
	private double camVx, camVy;
	/** Recentring spring target. */
	private double camTargetX, camTargetY;
	private boolean hasCamTarget;
	/** Scratch for the last {@link #clampPoint} result. */
	private double clampedX, clampedY;
	/** Per-room in-session yaw pokes (preview entity rotation), lost on screen close. */
	private final Int2FloatMap sessionYaws = new Int2FloatOpenHashMap();
	private int yawDraggingId = -1;
	/** Node being moved with Ctrl held. */
	private RadialGraphLayout.@Nullable Node nodeDragging;
	/** Parallax rotation of the space background; changes with free camera movement (not focus). */
	private float backgroundRotation;
	/** Camera X last seen by {@link #updateBackgroundRotation()}, to accumulate world-space turn. */
	private double lastCamX;
	/** Animation clock for the camera. */
	private long camUpdatedAt = Util.getMillis();
	/** Drag movement not yet applied to the camera. */
	private double dragAccumX;
	private double dragAccumY;
	/** Set while the left button pans the camera. */
	private boolean dragging;
	/** Focus-node animation clock: the focused node (may linger while fading), its 0..1 amount and clock. */
	private RadialGraphLayout.@Nullable Node focusedNode;
	private float focusAmount;
	private long focusUpdatedAt = Util.getMillis();
	/** Repeater material-config target: repeater slot index, or {@code -1} for none. */
	private final int configSlot;
	/** The item the screen was opened on (shown on the config button). */
	private final ItemStack viewedStack;
	/** Root snapshot and cache structure version the graph was built for. */
	private int graphSnapshotId = Integer.MIN_VALUE;
	private int graphVersion = Integer.MIN_VALUE;

	private RadialGraphLayout.@Nullable Node hoveredNode;
	/** Whether the materials list was visible last frame. */
	private boolean materialsVisible;

	public DetailsScreen(List<SViewDetailsPacket.Entry> entries, boolean showProgress, int snapshotId, int configSlot, ItemStack viewedStack) {
		super(Component.translatable("gui.spacefold.details"));
		this.entries = entries;
		this.showProgress = showProgress;
		this.snapshotId = snapshotId;
		this.openedAt = Util.getMillis();
		this.configSlot = configSlot;
		this.viewedStack = viewedStack;
		this.spaceTab = new SimpleTab(Component.translatable("gui.spacefold.details.space"));
		this.materialsTab = new SimpleTab(Component.translatable("gui.spacefold.details.materials"));
		this.tabs = List.of(spaceTab, materialsTab);
		this.tabManager = new TabManager(widget -> this.addRenderableWidget(widget), widget -> this.removeWidget(widget),
				tab -> DetailsScreen.lastTabIndex = this.tabs.indexOf(tab), tab -> {});
		this.graphLayout = new RadialGraphLayout();
	}

	@Override
	protected void init() {
		this.materialList = new MaterialList(this.minecraft, this.entries, this.showProgress);
		this.tabNavigationBar = TabNavigationBar.builder(this.tabManager, this.width)
				.addTabs(spaceTab, materialsTab)
				.build();
		this.addWidget(this.tabNavigationBar);
		this.addWidget(this.materialList);
		this.tabNavigationBar.updateWidth(this.width);
		// Without a snapshot there is no space graph: disable that tab and open on the materials page.
		if (this.snapshotId == -1) {
			this.tabNavigationBar.setTabActiveState(this.tabs.indexOf(this.spaceTab), false);
			this.tabNavigationBar.selectTab(this.tabs.indexOf(this.materialsTab), false);
		} else {
			// lastTabIndex is static, so the last tab chosen carries over to the next screen
			// opened.
			this.tabNavigationBar.selectTab(lastTabIndex, false);
		}
		this.materialsVisible = this.isMaterialsTab();
		this.materialList.visible = this.materialsVisible;
		this.layoutContent();
	}

	@Override
	public void repositionElements() {
		if (this.tabNavigationBar != null) {
			this.tabNavigationBar.updateWidth(this.width);
		}
		this.layoutContent();
	}

	private void layoutContent() {
		if (this.materialList != null) {
			this.materialList.updateLayout(this.width / 2, this.contentTop(), this.height);
		}
	}

	/** Content starts right under the tab bar. */
	private int contentTop() {
		// Before init the bar does not exist yet, so 24 is used.
		return this.tabNavigationBar == null ? 24 : this.tabNavigationBar.getRectangle().bottom();
	}

	private boolean isSpaceTab() {
		return this.tabManager.getCurrentTab() == this.spaceTab;
	}

	private boolean isMaterialsTab() {
		return this.tabManager.getCurrentTab() == this.materialsTab;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// The room sky fills the whole screen, driven by the animated open / close and FOV progress.
		graphics.guiRenderState.addPicturesInPictureState(
				new RoomSkyRenderState(0, 0, this.width, this.height, 1F, this.progress(), this.fovProgress(), this.backgroundRotation, null)
		);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		// Zoom is advanced once per frame before anything reads it, on either tab.
		this.updateZoom();
		this.hoveredNode = null;
		boolean materials = this.isMaterialsTab();
		// Keep the materials list's visibility/focus state in sync with the active tab.
		if (this.materialList != null) {
			// Focus is dropped when leaving the materials tab so key input does not go to the
			// hidden list.
			if (this.materialsVisible != materials) {
				this.materialsVisible = materials;
				if (!materials && this.getFocused() == this.materialList) {
					this.clearFocus();
				}
			}
			this.materialList.visible = materials;
			this.materialList.setAlpha(this.uiProgress());
		}
		if (materials) {
			this.renderMaterials(graphics, mouseX, mouseY, partialTick);
		} else {
			// Order matters: focus picks focusedNode, the camera reads it, and the background
			// rotation reads the camera movement from this frame.
			this.updateFocus();
			this.updateCamera();
			this.updateBackgroundRotation();
			this.renderSpace(graphics, mouseX, mouseY);
		}
		this.renderTabBar(graphics, mouseX, mouseY);
		this.renderConfigButton(graphics, mouseX, mouseY);
		this.renderDebugOverlay(graphics);
	}

	/** Shows the graph zoom level when graph debugging is enabled, space tab only. */
	private void renderDebugOverlay(GuiGraphicsExtractor graphics) {
		if (!SpaceFoldClientConfig.debugGraph || !this.isSpaceTab()) {
			return;
		}
		float p = this.uiProgress();
		if (p <= 0.001F) {
			return;
		}
		graphics.text(this.font, Component.literal(String.format(Locale.ENGLISH, "zoom: %.3f", this.zoom)), 6, this.height - 6 - this.font.lineHeight, withAlpha(0xFFFFDD00, p), true);
	}

	private void renderTabBar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		float p = this.uiProgress();
		if (p <= 0.001F || this.tabNavigationBar == null) {
			return;
		}
		List<TabButton> buttons = new ArrayList<>();
		for (var child : this.tabNavigationBar.children()) {
			if (child instanceof TabButton button) {
				buttons.add(button);
			}
		}
		if (buttons.isEmpty()) {
			return;
		}

		int tint = withAlpha(0xFFFFFFFF, p);
		TabButton first = buttons.get(0);
		TabButton last = buttons.get(buttons.size() - 1);
		int lineY = first.getY() + first.getHeight() - 2;
		// Separators run from the left edge to the first tab and from the last tab to the right
		// edge.
		graphics.blit(RenderPipelines.GUI_TEXTURED, Screen.HEADER_SEPARATOR, 0, lineY, 0F, 0F, first.getX(), 2, 32, 2, tint);
		graphics.blit(RenderPipelines.GUI_TEXTURED, Screen.HEADER_SEPARATOR, last.getRight(), lineY, 0F, 0F, this.width, 2, 32, 2, tint);

		for (TabButton button : buttons) {
			boolean selected = button.isSelected();
			// Keyboard focus counts as hover, so tab navigation highlights the button too.
			boolean hovered = button.isFocused() || mouseX >= button.getX() && mouseX < button.getRight() && mouseY >= button.getY() && mouseY < button.getBottom();
			int color = button.isActive() ? tint : withAlpha(MUTED_COLOR, p);
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, TAB_SPRITES.get(selected, hovered), button.getX(), button.getY(), button.getWidth(), button.getHeight(), color);
			Component message = button.getMessage();
			// The selected label sits one pixel higher.
			int textY = button.getY() + (selected ? 8 : 9);
			graphics.centeredText(this.font, message, button.getX() + button.getWidth() / 2, textY, color);
			if (selected) {
				// The underline is capped at 4 px less than the button width.
				int labelWidth = Math.min(this.font.width(message), button.getWidth() - 4);
				int underlineX = button.getX() + (button.getWidth() - labelWidth) / 2;
				int underlineY = button.getY() + button.getHeight() - 2;
				graphics.fill(underlineX, underlineY, underlineX + labelWidth, underlineY + 1, color);
			}
			if (!button.isActive() && hovered) {
				graphics.setTooltipForNextFrame(this.font, Component.translatable("gui.spacefold.details.no_snapshot"), mouseX, mouseY);
			}
		}
	}

	private boolean showConfig() {
		return this.configSlot >= 0;
	}

	private int configX() {
		return this.width - CONFIG_MARGIN - CONFIG_SIZE;
	}

	private int configY() {
		return this.height - CONFIG_MARGIN - CONFIG_SIZE;
	}

	private boolean isOverConfig(double mouseX, double mouseY) {
		int x = this.configX();
		int y = this.configY();
		// Half-open bounds: exactly CONFIG_SIZE pixels on each axis.
		return mouseX >= x && mouseX < x + CONFIG_SIZE && mouseY >= y && mouseY < y + CONFIG_SIZE;
	}

	/** The repeater material config button, bottom-right corner. */
	private void renderConfigButton(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		if (!this.showConfig()) {
			return;
		}
		float p = this.uiProgress();
		int x = this.configX();
		int y = this.configY();
		boolean hovered = this.isOverConfig(mouseX, mouseY);
		graphics.fill(x, y, x + CONFIG_SIZE, y + CONFIG_SIZE, withAlpha(hovered ? CONFIG_HOVER_COLOR : CONFIG_COLOR, p));
		if (!this.viewedStack.isEmpty()) {
			// Icon centered in the button: 16px at 2px inset.
			graphics.item(this.viewedStack, x + 2, y + 2);
		}
		if (hovered) {
			graphics.setTooltipForNextFrame(this.font, Component.translatable("gui.spacefold.repeater_config"), mouseX, mouseY);
		}
	}

	/**
	 * Eases {@link #zoom} toward {@link #targetZoom}: right after entering focus by a critically damped
	 * spring, otherwise by a framerate-independent exponential ease ({@link #ZOOM_SMOOTHING_MS}).
	 * Snaps to {@code targetZoom} once close.
	 */
	private void updateZoom() {
		long now = Util.getMillis();
		long elapsed = now - this.zoomUpdatedAt;
		this.zoomUpdatedAt = now;
		if (elapsed <= 0) {
			return;
		}
		if (this.focusZoomActive && this.isFocusMode() && this.focusedNode != null) {
			// Same 50 ms cap and critically damped spring as the camera, so a long frame cannot
			// throw the zoom past its target.
			double dt = Mth.clamp(elapsed / 1000.0, 0, 0.05);
			double damping = 2 * Math.sqrt(CAM_SPRING);
			this.zoomVelocity += (CAM_SPRING * (this.targetZoom - this.zoom) - damping * this.zoomVelocity) * dt;
			this.zoom += (float) (this.zoomVelocity * dt);
			if (Math.abs(this.targetZoom - this.zoom) < 0.001F && Math.abs(this.zoomVelocity) < 0.02) {
				this.zoom = this.targetZoom;
				this.zoomVelocity = 0;
				this.focusZoomActive = false;
			}
			return;
		}
		this.focusZoomActive = false;
		this.zoomVelocity = 0;
		if (Math.abs(this.targetZoom - this.zoom) < 0.001F) {
			this.zoom = this.targetZoom;
			return;
		}
		// The ease is framerate independent: two 8 ms steps land where one 16 ms step does. A 16
		// ms frame gives 1 - e^(-16/90) ≈ 0.163 of the remaining gap.
		float factor = 1F - (float) Math.exp(-elapsed / ZOOM_SMOOTHING_MS);
		this.zoom += (this.targetZoom - this.zoom) * factor;
	}

	/** Focus mode — zoomed enough that the node under the camera fills the screen. */
	private boolean isFocusMode() {
		return this.targetZoom >= FOCUS_ZOOM;
	}

	/**
	 * Eases the focused node in (while focusing) and out (on zooming out). A freshly entered focus (from a
	 * double-click, or a zoom crossing the threshold with the camera near a node) is kept; otherwise the
	 * nearest node is adopted. While focusing the camera recentres via {@link #updateCamera()}.
	 */
	private void updateFocus() {
		boolean focus = this.isFocusMode();
		// The nearest node is re-adopted when there is no focus yet, or when the focused node has
		// left the graph, for example after a rebuild or a debug removal.
		if (focus && (this.focusedNode == null || !this.graphLayout.nodes().contains(this.focusedNode))) {
			this.focusedNode = this.nearestNode(this.camX, this.camY);
		}
		long now = Util.getMillis();
		long elapsed = now - this.focusUpdatedAt;
		this.focusUpdatedAt = now;
		if (elapsed > 0) {
			float target = focus && this.focusedNode != null ? 1F : 0F;
			// Same recurrence as the zoom easing, but with the focus-fade time constant.
			float factor = 1F - (float) Math.exp(-elapsed / (double) FOCUS_FADE_MS);
			this.focusAmount += (target - this.focusAmount) * factor;
			if (Math.abs(target - this.focusAmount) < 0.001F) {
				this.focusAmount = target;
			}
		}
		// Forget the focus once fully faded out, so the next focus picks the nearest node.
		if (!focus && this.focusAmount <= 0F) {
			this.focusedNode = null;
		}
	}

	/**
	 * Integrates the camera each frame (dt-scaled, dt capped at 50 ms). In focus mode it springs onto the
	 * focused node; otherwise a drag pans freely, a fly-to target is approached by a spring, and released
	 * momentum coasts to rest while the camera eases back into the {@linkplain #clampPoint bounds}: the
	 * node extents plus a {@linkplain #pullLayout() margin}.
	 */
	private void updateCamera() {
		if (this.graphLayout.nodes().isEmpty()) {
			return;
		}
		long now = Util.getMillis();
		// The step is capped at 50 ms so a stalled frame cannot hand the explicit spring
		// integration a huge step and make it overshoot or diverge.
		double dt = Mth.clamp((now - this.camUpdatedAt) / 1000.0, 0, 0.05);
		this.camUpdatedAt = now;
		if (dt <= 0) {
			return;
		}
		// A damping of 2 * sqrt(k) makes the spring critically damped: sqrt(90) ≈ 9.49, so the
		// damping is about 18.97. The camera settles onto the target without oscillating.
		double damping = 2 * Math.sqrt(CAM_SPRING);
		if (this.isFocusMode() && this.focusedNode != null) {
			// Glide onto the focused node (no bounds); the fly-to target is no longer meaningful.
			this.hasCamTarget = false;
			double dx = this.focusedNode.x() - this.camX;
			double dy = this.focusedNode.y() - this.camY;
			this.camVx += (CAM_SPRING * dx - damping * this.camVx) * dt;
			this.camVy += (CAM_SPRING * dy - damping * this.camVy) * dt;
			this.camX += this.camVx * dt;
			this.camY += this.camVy * dt;
			return;
		}
		double prevX = this.camX;
		double prevY = this.camY;
		if (this.dragging) {
			// Held: cancel the fly-to target, let the accumulated drag drive directly.
			this.hasCamTarget = false;
			this.camX += this.dragAccumX;
			this.camY += this.dragAccumY;
			this.dragAccumX = 0;
			this.dragAccumY = 0;
			this.clampPoint(this.camX, this.camY);
			// At the 50 ms cap this is 0.6 of the way back into bounds per frame. The min keeps
			// the ease from overshooting past the clamped point.
			double ease = Math.min(1, CAM_DRAG_EASE * dt);
			this.camX += (this.clampedX - this.camX) * ease;
			this.camY += (this.clampedY - this.camY) * ease;
			// Keeps the fly-to target on the camera while dragging, so a later nudge starts from
			// where the drag left off.
			this.camTargetX = this.camX;
			this.camTargetY = this.camY;
			// The velocity is taken from the actual movement, so releasing the drag hands this
			// momentum to the coasting branch.
			this.camVx = (this.camX - prevX) / dt;
			this.camVy = (this.camY - prevY) / dt;
		} else if (this.hasCamTarget) {
			// Springing to a fly-to target; aborted by a grab, ends on arrival.
			this.clampPoint(this.camTargetX, this.camTargetY);
			this.camTargetX = this.clampedX;
			this.camTargetY = this.clampedY;
			this.camVx += (CAM_SPRING * (this.camTargetX - this.camX) - damping * this.camVx) * dt;
			this.camVy += (CAM_SPRING * (this.camTargetY - this.camY) - damping * this.camVy) * dt;
			this.camX += this.camVx * dt;
			this.camY += this.camVy * dt;
			// Arrival is judged within half a layout unit on each axis. After that the coasting
			// branch takes over with whatever velocity is left.
			if (Math.abs(this.camTargetX - this.camX) < 0.5 && Math.abs(this.camTargetY - this.camY) < 0.5) {
				this.hasCamTarget = false;
			}
		} else {
			// Coast on momentum, then ease back into bounds.
			double decay = Math.exp(-CAM_FRICTION * dt);
			this.camVx *= decay;
			this.camVy *= decay;
			this.camX += this.camVx * dt;
			this.camY += this.camVy * dt;
			this.clampPoint(this.camX, this.camY);
			double ease = Math.min(1, CAM_DRAG_EASE * dt);
			this.camX += (this.clampedX - this.camX) * ease;
			this.camY += (this.clampedY - this.camY) * ease;
		}
	}

	/** Clamps a point to the pan bounds, leaving the result in {@link #clampedX}/{@link #clampedY}. */
	private void clampPoint(double x, double y) {
		// Callers must only use this with a non-empty graph. On an empty one the extents stay at
		// ±Double.MAX_VALUE. updateCamera returns early for an empty graph.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (var n : this.graphLayout.nodes()) {
			minX = Math.min(minX, n.x());
			minY = Math.min(minY, n.y());
			maxX = Math.max(maxX, n.x());
			maxY = Math.max(maxY, n.y());
		}
		double margin = this.pullLayout();
		this.clampedX = Mth.clamp(x, minX - margin, maxX + margin);
		this.clampedY = Mth.clamp(y, minY - margin, maxY + margin);
	}

	/** The node whose layout position is nearest the given point, or {@code null} for an empty graph. */
	private RadialGraphLayout.@Nullable Node nearestNode(double x, double y) {
		RadialGraphLayout.Node best = null;
		double bestDist = Double.MAX_VALUE;
		for (var n : this.graphLayout.nodes()) {
			double dx = n.x() - x;
			double dy = n.y() - y;
			double dist = dx * dx + dy * dy;
			if (dist < bestDist) {
				bestDist = dist;
				best = n;
			}
		}
		return best;
	}

	/** The node whose on-screen position is nearest the given point, or {@code null} for an empty graph. */
	private RadialGraphLayout.@Nullable Node nearestNodeToScreen(double screenX, double screenY) {
		RadialGraphLayout.Node best = null;
		double bestDist = Double.MAX_VALUE;
		for (var n : this.graphLayout.nodes()) {
			double dx = this.displayX(n) - screenX;
			double dy = this.displayY(n) - screenY;
			double dist = dx * dx + dy * dy;
			if (dist < bestDist) {
				bestDist = dist;
				best = n;
			}
		}
		return best;
	}

	/**
	 * Zooming in short of focus drags the camera toward the node nearest the cursor a step at a time,
	 * so repeated zooms walk onto it until {@link #FOCUS_ZOOM} is reached and focus mode takes over.
	 */
	private void nudgeCameraTowards(double screenX, double screenY) {
		RadialGraphLayout.Node target = this.nearestNodeToScreen(screenX, screenY);
		if (target == null) {
			return;
		}
		// A new nudge starts from the camera's own position. A nudge during an active fly-to
		// builds on the target already in place.
		if (!this.hasCamTarget) {
			this.camTargetX = this.camX;
			this.camTargetY = this.camY;
			this.hasCamTarget = true;
		}
		// Each nudge covers 35% of the remaining distance. After three nudges the target is 1 -
		// 0.65^3 ≈ 72.5% of the way to the node.
		this.camTargetX += (target.x() - this.camTargetX) * ZOOM_NUDGE;
		this.camTargetY += (target.y() - this.camTargetY) * ZOOM_NUDGE;
	}

	private void centerOnRoot() {
		RadialGraphLayout.Node root = this.graphLayout.root();
		if (root == null) {
			return;
		}
		this.hasCamTarget = true;
		this.camTargetX = root.x();
		this.camTargetY = root.y();
	}

	/** Half of the smaller graph-area side, in pixels. */
	private double halfMin() {
		// Example: a 480x270 screen with a 24 px tab bar gives min(480, 246) / 2 = 123. The pan
		// margin is then 0.55 * 123 = 67.65 pixels, or 22.55 layout units at zoom 3.
		return Math.min(this.width, this.height - this.contentTop()) / 2D;
	}

	/** Pan margin beyond the outermost nodes, in layout units. */
	private double pullLayout() {
		return PULL_SCREEN_FRACTION * this.halfMin() / this.zoom;
	}

	/** Whether the camera is close enough to the node under it to enter focus by zooming in. */
	private boolean canCaptureFocus() {
		RadialGraphLayout.Node nearest = this.nearestNode(this.camX, this.camY);
		if (nearest == null) {
			return false;
		}
		double dx = this.camX - nearest.x();
		double dy = this.camY - nearest.y();
		// The layout distance times zoom gives screen pixels. With a halfMin of 123, the camera
		// must be within 43.05 px of the nearest node.
		return Math.sqrt(dx * dx + dy * dy) * this.zoom <= FOCUS_CAPTURE_SCREEN_FRACTION * this.halfMin();
	}

	private void renderSpace(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		RoomSnapshot snapshot = PreviewCache.getSnapshot(this.snapshotId);
		if (snapshot == null) {
			return;
		}
		float p = this.uiProgress();
		this.ensureGraph(snapshot);
		this.graphLayout.simulate();

		float nodeSize = GRAPH_NODE_SIZE * this.zoom;
		float hs = nodeSize / 2F;
		// Node backgrounds are padded on each side; culling must cover the whole visual.
		float cullRadius = hs + NODE_BACKGROUND_MARGIN + 2F;
		// Links fade out as focus rises.
		float lineAlpha = p * 0.85F * (1F - this.focusAmount);
		if (lineAlpha > 0.001F) {
			for (var n : this.graphLayout.nodes()) {
				if (n.parent() == null) {
					continue;
				}
				float x1 = this.displayX(n.parent());
				float y1 = this.displayY(n.parent());
				float x2 = this.displayX(n);
				float y2 = this.displayY(n);
				if (isSegmentVisible(x1, y1, x2, y2)) {
					drawLink(graphics, x1, y1, x2, y2, tierColor(n.tier()), lineAlpha);
				}
			}
		}

		float backgroundAlpha = p * (1F - this.focusAmount);
		if (backgroundAlpha > 0.001F) {
			for (var n : this.graphLayout.nodes()) {
				float cx = this.displayX(n);
				float cy = this.displayY(n);
				if (isCircleVisible(cx, cy, cullRadius)) {
					renderNodeBackground(graphics, n.parent() == null ? ROOT_SPRITE : NODE_SPRITE, cx, cy, nodeSize, backgroundAlpha);
				}
			}
		}

		this.hoveredNode = null;
		for (var n : this.graphLayout.nodes()) {
			float cx = this.displayX(n);
			float cy = this.displayY(n);
			if (!isCircleVisible(cx, cy, cullRadius)) {
				continue;
			}
			// The focused node stays bright; everything else fades out as focus rises.
			float a = n == this.focusedNode ? p : p * (1F - this.focusAmount);
			if (a > 0.001F) {
				this.renderNode(graphics, n, cx, cy, nodeSize, a);
			}
			// Overlapping nodes resolve to the last one iterated.
			if (mouseX >= cx - hs && mouseX < cx + hs && mouseY >= cy - hs && mouseY < cy + hs) {
				this.hoveredNode = n;
			}
		}

		// Hovered node tooltip, centered beneath its sprite.
		if (!this.isFocusMode() && this.hoveredNode != null && !this.closing) {
			ItemStack icon = this.hoveredNode.icon();
			if (!icon.isEmpty()) {
				List<FormattedCharSequence> lines = List.of();
				Optional<TooltipComponent> component = Optional.empty();
				SimulationResult result = icon.get(CoreModule.SIMULATION_RESULT.get());
				// Renamed simulated nodes still present the custom name, so show <custom> instead of <simulated name>.
				if (result == null || icon.getCustomName() != null) {
					lines = List.of(icon.getHoverName().getVisualOrderText());
				}
				if (result != null) {
					component = Optional.ofNullable(SimulationTooltip.of(result, true, false));
				}
				if (!lines.isEmpty() || !component.isEmpty()) {
					int tooltipX = Math.round(this.displayX(this.hoveredNode));
					// The tooltip is placed 6 px below the node square. The positioner centers it
					// horizontally on that point.
					int tooltipY = Math.round(this.displayY(this.hoveredNode) + hs + 6F);
					graphics.setTooltipForNextFrame(this.font, lines, component, CENTERED_TOOLTIP_POSITIONER, tooltipX, tooltipY, false, null);
				}
			}
		}

		// Debug outline of the hovered node's square hitbox (nodeAt).
		if (SpaceFoldClientConfig.debugGraph && this.hoveredNode != null) {
			int hr = Math.round(hs);
			graphics.outline(Math.round(this.displayX(this.hoveredNode)) - hr, Math.round(this.displayY(this.hoveredNode)) - hr, hr * 2, hr * 2, withAlpha(0xFFFFDD00, p));
		}

		// Debug cross at the graph center.
		if (SpaceFoldClientConfig.debugGraph) {
			int cx = Math.round(this.graphCenterX());
			int cy = Math.round(this.graphCenterY());
			int s = 6;
			int c = withAlpha(0xFFFFDD00, p);
			graphics.fill(cx - s, cy, cx + s + 1, cy + 1, c);
			graphics.fill(cx, cy - s, cx + 1, cy + s + 1, c);
		}
	}

	private static void renderNodeBackground(GuiGraphicsExtractor graphics, Identifier style, float cx, float cy, float size, float alpha) {
		float half = size / 2;
		// The cull radius in renderSpace assumes the same padding.
		float width = size + 2 * NODE_BACKGROUND_MARGIN;
		float height = size + 2 * NODE_BACKGROUND_MARGIN;
		float x = cx - half - NODE_BACKGROUND_MARGIN;
		float y = cy - half - NODE_BACKGROUND_MARGIN;
		int color = withAlpha(0xFFFFFFFF, alpha);
		blitSprite(graphics, RenderPipelines.GUI_TEXTURED, getBackgroundSprite(style), x, y, width, height, color);
		blitSprite(graphics, RenderPipelines.GUI_TEXTURED, getFrameSprite(style), x, y, width, height, color);
	}

	private static void blitSprite(GuiGraphicsExtractor graphics, RenderPipeline renderPipeline, Identifier sprite, float x0, float y0, float width, float height, int color) {
		if (width <= 0 || height <= 0) {
			return;
		}

		TextureAtlasSprite spriteInstance = graphics.guiSprites.getSprite(sprite);
		GuiSpriteScaling scaling = spriteInstance.contents()
				.getAdditionalMetadata(GuiMetadataSection.TYPE)
				.map(GuiMetadataSection::scaling)
				.orElse(GuiSpriteScaling.DEFAULT);

		if (scaling instanceof GuiSpriteScaling.NineSlice nineSlice) {
			blitNineSlicedSprite(graphics, renderPipeline, spriteInstance, nineSlice, x0, y0, width, height, color);
		} else {
			blitSprite(graphics, renderPipeline, spriteInstance, x0, y0, x0 + width, y0 + height, spriteInstance.getU0(), spriteInstance.getV0(), spriteInstance.getU1(), spriteInstance.getV1(), color);
		}
	}

	private static void blitNineSlicedSprite(GuiGraphicsExtractor graphics, RenderPipeline renderPipeline, TextureAtlasSprite sprite, GuiSpriteScaling.NineSlice nineSlice, float x, float y, float width, float height, int color) {
		GuiSpriteScaling.NineSlice.Border border = nineSlice.border();
		float spriteWidth = nineSlice.width();
		float spriteHeight = nineSlice.height();
		// Borders are capped at half the target size so the two opposite corner slices never
		// overlap when the sprite is drawn smaller than its borders.
		float left = Math.min(border.left(), width / 2F);
		float right = Math.min(border.right(), width / 2F);
		float top = Math.min(border.top(), height / 2F);
		float bottom = Math.min(border.bottom(), height / 2F);

		// At the sprite's native size a single quad is enough and the nine slices are skipped.
		if (width == spriteWidth && height == spriteHeight) {
			blitSprite(graphics, renderPipeline, sprite, x, y, x + width, y + height, sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1(), color);
			return;
		}

		// These are UV fractions of the source sprite: the border sizes divided by its native
		// width and height.
		float leftProgress = left / spriteWidth;
		float rightProgress = (spriteWidth - right) / spriteWidth;
		float topProgress = top / spriteHeight;
		float bottomProgress = (spriteHeight - bottom) / spriteHeight;

		float leftX = x + left;
		float topY = y + top;
		float rightX = x + width - right;
		float bottomY = y + height - bottom;
		float outerRightX = x + width;
		float outerBottomY = y + height;

		blitSprite(graphics, renderPipeline, sprite, x, y, leftX, topY, sprite.getU(0F), sprite.getV(0F), sprite.getU(leftProgress), sprite.getV(topProgress), color);
		blitSprite(graphics, renderPipeline, sprite, rightX, y, outerRightX, topY, sprite.getU(rightProgress), sprite.getV(0F), sprite.getU(1F), sprite.getV(topProgress), color);
		blitSprite(graphics, renderPipeline, sprite, x, bottomY, leftX, outerBottomY, sprite.getU(0F), sprite.getV(bottomProgress), sprite.getU(leftProgress), sprite.getV(1F), color);
		blitSprite(graphics, renderPipeline, sprite, rightX, bottomY, outerRightX, outerBottomY, sprite.getU(rightProgress), sprite.getV(bottomProgress), sprite.getU(1F), sprite.getV(1F), color);
		blitSprite(graphics, renderPipeline, sprite, leftX, y, rightX, topY, sprite.getU(leftProgress), sprite.getV(0F), sprite.getU(rightProgress), sprite.getV(topProgress), color);
		blitSprite(graphics, renderPipeline, sprite, leftX, bottomY, rightX, outerBottomY, sprite.getU(leftProgress), sprite.getV(bottomProgress), sprite.getU(rightProgress), sprite.getV(1F), color);
		blitSprite(graphics, renderPipeline, sprite, x, topY, leftX, bottomY, sprite.getU(0F), sprite.getV(topProgress), sprite.getU(leftProgress), sprite.getV(bottomProgress), color);
		blitSprite(graphics, renderPipeline, sprite, rightX, topY, outerRightX, bottomY, sprite.getU(rightProgress), sprite.getV(topProgress), sprite.getU(1F), sprite.getV(bottomProgress), color);
		blitSprite(graphics, renderPipeline, sprite, leftX, topY, rightX, bottomY, sprite.getU(leftProgress), sprite.getV(topProgress), sprite.getU(rightProgress), sprite.getV(bottomProgress), color);
	}

	private static void blitSprite(GuiGraphicsExtractor graphics, RenderPipeline renderPipeline, TextureAtlasSprite sprite, float x0, float y0, float x1, float y1, float u0, float v0, float u1, float v1, int color) {
		// Zero-width or zero-height quads are skipped. The middle slices collapse this way when
		// the borders cover the whole size.
		if (x0 == x1 || y0 == y1) {
			return;
		}
		AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(sprite.atlasLocation());
		// FloatBlitRenderState takes its texture coordinates as u0, u1, v0, v1. This is not the
		// u0, v0, u1, v1 order of this method's parameters.
		graphics.guiRenderState.addGuiElement(new FloatBlitRenderState(
				renderPipeline,
				TextureSetup.singleTexture(texture.getTextureView(), texture.getSampler()),
				new Matrix3x2f(graphics.pose()),
				x0,
				y0,
				x1,
				y1,
				u0,
				u1,
				v0,
				v1,
				color,
				graphics.scissorStack.peek()
		));
	}

	private static Identifier getBackgroundSprite(Identifier style) {
		// A style of "node" becomes "tooltip/node_background" in the same namespace.
		return style.withPath(path -> "tooltip/" + path + "_background");
	}

	private static Identifier getFrameSprite(Identifier style) {
		return style.withPath(path -> "tooltip/" + path + "_frame");
	}

	private static final Identifier NODE_SPRITE = SpaceFold.id("node");
	private static final Identifier ROOT_SPRITE = SpaceFold.id("root");

	/** On-screen position of a graph node: camera-relative, scaled by {@link #zoom} about the center. */
	private float displayX(RadialGraphLayout.Node n) {
		// Example: on a 480-wide screen the center is 240, so a node at x = 10 with the camera at
		// 0 and zoom 3 is drawn at 270.
		return (float) (this.graphCenterX() + (n.x() - this.camX) * this.zoom);
	}

	private float displayY(RadialGraphLayout.Node n) {
		return (float) (this.graphCenterY() + (n.y() - this.camY) * this.zoom);
	}

	/**
	 * Rebuilds the graph when the root room changes. When only the cache's structure version changed, it
	 * {@linkplain RadialGraphLayout#expandPending expands} pending nodes instead, so the camera pose, zoom,
	 * and drag state carry across snapshot arrivals.
	 */
	private void ensureGraph(RoomSnapshot snapshot) {
		int structureVersion = PreviewCache.structureVersion();
		boolean rootChanged = this.snapshotId != this.graphSnapshotId;
		if (rootChanged || structureVersion != this.graphVersion) {
			this.graphSnapshotId = this.snapshotId;
			this.graphVersion = structureVersion;
			IntFunction<@Nullable List<ItemStack>> childrenLookup = id -> {
				// The root uses the given snapshot, others come from the preview cache; unknown rooms yield null.
				RoomSnapshot child = id == this.snapshotId ? snapshot : PreviewCache.getSnapshot(id);
				// This throws if there is no client level.
				return child == null ? null : child.topRepeaterResults(Objects.requireNonNull(this.minecraft.level).registryAccess());
			};
			// With the same root, only pending nodes are expanded, and the camera, zoom and drag
			// state are left untouched.
			if (!rootChanged) {
				this.graphLayout.expandPending(childrenLookup);
				return;
			}
			SimulationResult root = viewedStack.get(CoreModule.SIMULATION_RESULT.get());
			this.graphLayout.reset(this.snapshotId, root == null ? 0 : root.tier(), this.viewedStack, childrenLookup);
			this.camX = this.camY = 0D;
			this.camTargetX = this.camTargetY = 0D;
			this.camVx = this.camVy = 0D;
			this.hasCamTarget = false;
			this.zoom = INITIAL_ZOOM;
			this.targetZoom = INITIAL_ZOOM;
			this.dragging = false;
			this.yawDraggingId = -1;
			this.nodeDragging = null;
			this.backgroundRotation = 0F;
			this.lastCamX = 0D;
			this.sessionYaws.clear();
			// INITIAL_ZOOM (3) is above FOCUS_ZOOM (2.25), so a freshly built graph always opens
			// in focus mode. It starts fully focused on the root, with no fade in.
			this.focusAmount = this.isFocusMode() ? 1F : 0F;
			this.focusedNode = this.isFocusMode() ? this.graphLayout.root() : null;
		}
	}

	private void renderNode(GuiGraphicsExtractor graphics, RadialGraphLayout.Node n, float cx, float cy, float size, float a) {
		int id = n.snapshotId();
		// A negative id means the node has no room.
		RoomSnapshot snapshot = id >= 0 ? PreviewCache.getSnapshot(id) : null;
		// Holding Shift shows the item icon instead of the room render.
		if (snapshot != null && !this.minecraft.hasShiftDown()) {
			this.renderRoomNode(graphics, snapshot, id, cx, cy, size, a);
		} else if (!n.icon().isEmpty()) {
			renderItemNode(graphics, n.icon(), cx, cy, size, a);
		} else {
			// Fallback dot radius: at zoom 3 this is 192 * 0.08 ≈ 15.4 px. It never drops below 3
			// px.
			drawNode(graphics, cx, cy, Math.max(3F, size * 0.08F), withAlpha(tierColor(n.tier()), a));
		}
	}

	/** A non-room node's item sprite, at ~75% of the room quad and scaled by {@code a}. */
	private static void renderItemNode(GuiGraphicsExtractor graphics, ItemStack icon, float cx, float cy, float size, float a) {
		// Items are 16 px, so at zoom 3 (size 192) the scale is 192 / 16 * 0.75 = 9. The factor a
		// fades the item by shrinking it. The -8, -8 offset below centers the 16 px item on the
		// node.
		float s = size / 16F * 0.75F * a;
		if (s <= 0.01F) {
			return;
		}
		graphics.pose().pushMatrix();
		graphics.pose().translate(cx, cy);
		graphics.pose().scale(s, s);
		graphics.item(icon, -8, -8);
		graphics.pose().popMatrix();
	}

	/** Draws one room node as a picture-in-picture room using the voxel room renderer. */
	private void renderRoomNode(GuiGraphicsExtractor graphics, RoomSnapshot snapshot, int id, float cx, float cy, float size, float a) {
		float half = size / 2F;
		VoxelRoomRenderState state = VoxelRoomRenderState.of(snapshot, id,
				this.sessionYaws.containsKey(id) ? this.sessionYaws.get(id) : PreviewCache.getYaw(id), PREVIEW_PITCH,
				cx - half, cy - half, cx + half, cy + half, 1F, a, graphics.scissorStack.peek());
		// No state means nothing is drawn for this room.
		if (state != null) {
			graphics.guiRenderState.addPicturesInPictureState(state);
		}
	}

	private float graphCenterX() {
		return this.width / 2F;
	}

	private boolean isCircleVisible(float cx, float cy, float radius) {
		return cx + radius >= 0 && cx - radius <= this.width && cy + radius >= 0 && cy - radius <= this.height;
	}

	private boolean isSegmentVisible(float x1, float y1, float x2, float y2) {
		float minX = Math.min(x1, x2);
		float maxX = Math.max(x1, x2);
		float minY = Math.min(y1, y2);
		float maxY = Math.max(y1, y2);
		return maxX >= 0 && minX <= this.width && maxY >= 0 && minY <= this.height;
	}

	private float graphCenterY() {
		int top = this.contentTop();
		// Example: a height of 270 with the bar ending at 24 gives a center at 24 + 123 = 147.
		return top + (this.height - top) / 2F;
	}

	/** Distinct hue per tier, used for links and fallback node dots. */
	private static int tierColor(int tier) {
		// Hue advances by 0.137 per tier and wraps: tier 1 is 0.137, tier 8 is 1.096 % 1 = 0.096.
		return Mth.hsvToArgb((tier * 0.137F) % 1F, 0.7F, 1F, 255);
	}

	/** A glowing, tier-colored filament: a wide dim glow with a thin lightened core. */
	private static void drawLink(GuiGraphicsExtractor graphics, float x1, float y1, float x2, float y2, int color, float a) {
		// Three passes widest first, so the bright 1 px core ends up on top of the dimmer glow.
		drawLine(graphics, x1, y1, x2, y2, withAlpha(color, a * 0.20F), 3F);
		drawLine(graphics, x1, y1, x2, y2, withAlpha(color, a * 0.45F), 2F);
		drawLine(graphics, x1, y1, x2, y2, withAlpha(lighten(color, 0.5F), a), 1F);
	}

	/** Draws a 1-by-{@code thickness} filled rectangle spanning the given segment. */
	private static void drawLine(GuiGraphicsExtractor graphics, float x1, float y1, float x2, float y2, int color, float thickness) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// Segments shorter than half a pixel would round to zero length and are skipped.
		if (length < 0.5F) {
			return;
		}
		graphics.pose().pushMatrix();
		graphics.pose().translate(x1, y1);
		graphics.pose().rotate((float) Math.atan2(dy, dx));
		// Work in the rotated frame: a 1-high strip that ends exactly on the segment, thickness on Y.
		graphics.pose().scale(1F, thickness);
		// This translate comes after the scale, so -0.5 is half the thickness. It centers the
		// strip on the segment instead of hanging it off one side.
		graphics.pose().translate(0F, -0.5F);
		graphics.fill(0, 0, Math.round(length), 1, color);
		graphics.pose().popMatrix();
	}

	/** Ease an ARGB color a fraction of the way toward white. */
	private static int lighten(int color, float amount) {
		// Each channel moves the given fraction toward 255, and the alpha is kept. Example: a
		// channel of 64 at 0.5 becomes round(64 + 191 * 0.5) = 160.
		int r = Math.round(((color >> 16) & 0xFF) + (255 - ((color >> 16) & 0xFF)) * amount);
		int g = Math.round(((color >> 8) & 0xFF) + (255 - ((color >> 8) & 0xFF)) * amount);
		int b = Math.round((color & 0xFF) + (255 - (color & 0xFF)) * amount);
		return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
	}

	/** A filled circle as horizontal scanlines, in the given ARGB color. */
	private static void drawNode(GuiGraphicsExtractor graphics, float cx, float cy, float radius, int color) {
		int r = Math.max(1, Math.round(radius));
		int x0 = Math.round(cx);
		int y0 = Math.round(cy);
		for (int dy = -r; dy <= r; dy++) {
			// Integer half-widths per scanline. For r = 3 the rows are 0, 2, 2, 3, 2, 2, 0, each
			// drawn 2 * dx + 1 pixels wide.
			int dx = (int) Math.sqrt(r * r - dy * dy);
			graphics.fill(x0 - dx, y0 + dy, x0 + dx + 1, y0 + dy + 1, color);
		}
	}

	private void renderMaterials(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (this.materialList != null) {
			// Row text fades with uiProgress via MaterialList.setAlpha.
			this.materialList.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// The repeater-config button is present in both tabs, so handle it before tab dispatch.
		if (this.showConfig() && event.button() == 0 && this.isOverConfig(event.x(), event.y())) {
			KPacketSender.sendToServer(new CRepeaterConfigPacket(this.configSlot));
			return true;
		}
		// Graph interactions apply only below the tab bar.
		if (this.isSpaceTab() && event.button() == 0 && event.y() >= contentTop()) {
			if (!this.isFocusMode()) {
				// The root can only be hit on a double-click: it can be focused, but never
				// Ctrl-dragged.
				RadialGraphLayout.Node target = this.nodeAt(event.x(), event.y(), doubleClick);
				if (doubleClick && target != null) {
					this.enterFocus(target);
					return true;
				}
				// Ctrl-grab pins the node under the cursor while dragging it; else pan the camera.
				if (this.minecraft.hasControlDown() && target != null) {
					this.nodeDragging = target;
					// The node is fixed so the simulation does not pull it away while it is
					// dragged. mouseReleased unfixes it.
					this.graphLayout.setNodeFixed(target, true);
					return true;
				}
				// A plain click starts a pan even over empty space.
				this.dragging = true;
				this.dragAccumX = 0D;
				this.dragAccumY = 0D;
				return true;
			}
			// Focus mode: dragging rotates the focused room.
			if (this.focusedNode != null && this.focusedNode.snapshotId() >= 0) {
				this.yawDraggingId = this.focusedNode.snapshotId();
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (this.nodeDragging != null) {
			// Screen deltas are divided by zoom to get layout units.
			this.graphLayout.moveNode(this.nodeDragging, this.nodeDragging.x() + (float) dx / this.zoom, this.nodeDragging.y() + (float) dy / this.zoom);
			return true;
		}
		if (this.dragging) {
			// The sign is negated so the content follows the cursor while the camera moves the
			// other way.
			this.dragAccumX += -dx / this.zoom;
			this.dragAccumY += -dy / this.zoom;
			return true;
		}
		if (this.yawDraggingId >= 0) {
			// The first drag on a room starts from its cached yaw. The result lives only in
			// sessionYaws.
			float yaw = this.sessionYaws.getOrDefault(this.yawDraggingId, PreviewCache.getYaw(this.yawDraggingId)) + (float) dx * FOCUS_YAW_SPEED;
			this.sessionYaws.put(this.yawDraggingId, yaw);
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Release checks run in the same priority as mouseDragged, and only one drag mode is ended
		// per release.
		if (this.nodeDragging != null) {
			this.graphLayout.setNodeFixed(this.nodeDragging, false);
			this.nodeDragging = null;
			return true;
		}
		if (this.dragging) {
			this.dragging = false;
			return true;
		}
		if (this.yawDraggingId >= 0) {
			this.yawDraggingId = -1;
			return true;
		}
		return super.mouseReleased(event);
	}

	/**
	 * Accumulates the space background's parallax rotation from horizontal camera travel, so roaming feels
	 * like turning through a star field. Focus mode pins the backdrop.
	 */
	private void updateBackgroundRotation() {
		double dx = this.camX - this.lastCamX;
		// lastCamX is updated even in focus mode, so leaving focus does not turn the backdrop by
		// the whole glide distance.
		this.lastCamX = this.camX;
		if (!this.isFocusMode()) {
			// Example: 1000 layout units of horizontal travel add 0.5 to the rotation.
			this.backgroundRotation += (float) (dx * PAN_BACKGROUND_ROTATION);
		}
	}

	/** The node whose on-screen hitbox — a square of its screen side, see {@link #renderSpace} — is under the cursor, or {@code null}. */
	private RadialGraphLayout.@Nullable Node nodeAt(double mouseX, double mouseY, boolean includeRoot) {
		// Same square as the hover test in renderSpace: half the on-screen node side. If hitboxes
		// overlap, the nearest center wins.
		float half = GRAPH_NODE_SIZE * this.zoom / 2F;
		RadialGraphLayout.Node hit = null;
		double best = Double.MAX_VALUE;
		for (var n : this.graphLayout.nodes()) {
			if (!includeRoot && n.parent() == null) {
				continue;
			}
			double dx = this.displayX(n) - mouseX;
			double dy = this.displayY(n) - mouseY;
			if (Math.abs(dx) <= half && Math.abs(dy) <= half) {
				double d2 = dx * dx + dy * dy;
				if (d2 < best) {
					best = d2;
					hit = n;
				}
			}
		}
		return hit;
	}

	/** Locks onto a node: adopts it as the focus target, zooms to at least {@link #FOCUS_ZOOM}, and drops all
	 * drag / momentum / fly-to state — {@link #updateFocus} and {@link #updateCamera} take it from here. */
	private void enterFocus(RadialGraphLayout.Node node) {
		this.focusedNode = node;
		// Entering focus never zooms out if the zoom is already deeper.
		this.targetZoom = Math.max(this.targetZoom, FOCUS_ZOOM);
		this.camVx = 0D;
		this.camVy = 0D;
		this.zoomVelocity = 0D;
		this.focusZoomActive = true;
		this.hasCamTarget = false;
		this.dragging = false;
		this.dragAccumX = 0D;
		this.dragAccumY = 0D;
		this.nodeDragging = null;
		this.yawDraggingId = -1;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (this.isSpaceTab() && scrollY != 0D) {
			// Scrolling hands the zoom back from the focus spring to the exponential ease.
			this.focusZoomActive = false;
			// Pre-focus, a zoom-in that can't enter focus yet instead nudges the camera onto the node.
			float newTarget = Mth.clamp(this.targetZoom * (float) Math.exp(scrollY * ZOOM_SPEED), MIN_ZOOM, MAX_ZOOM);
			// A zoom-in that would cross into focus while the camera is still far from any node
			// leaves targetZoom unchanged and only nudges. This keeps focus mode from opening on
			// empty space.
			if (scrollY > 0D && this.targetZoom < FOCUS_ZOOM && newTarget >= FOCUS_ZOOM && !this.canCaptureFocus()) {
				this.nudgeCameraTowards(mouseX, mouseY);
				return true;
			}
			this.targetZoom = newTarget;
			if (scrollY > 0D && !this.isFocusMode()) {
				this.nudgeCameraTowards(mouseX, mouseY);
			}
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Space flies the camera back to the root.
		if (this.isSpaceTab() && event.key() == GLFW.GLFW_KEY_SPACE) {
			this.centerOnRoot();
			return true;
		}
		// Graph debugging: N adds a random child to the hovered node, D removes it.
		if (SpaceFoldClientConfig.debugGraph && this.hoveredNode != null) {
			if (event.key() == GLFW.GLFW_KEY_N) {
				this.graphLayout.addChild(this.hoveredNode, SpaceFoldUtil.randomItem());
				return true;
			}
			if (event.key() == GLFW.GLFW_KEY_D) {
				this.graphLayout.remove(this.hoveredNode);
				this.hoveredNode = null;
				return true;
			}
		}
		// The tab bar exists once init has run.
		if (Objects.requireNonNull(this.tabNavigationBar).keyPressed(event)) {
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void tick() {
		super.tick();
		// Finish the close animation before actually popping the screen.
		if (this.closing && Util.getMillis() - this.closingAt >= ANIMATION_MS) {
			// super.onClose() actually pops the screen. It runs on the first tick at least
			// ANIMATION_MS after the close started, because this.onClose() only starts the
			// animation.
			super.onClose();
		}
	}

	/** Starts (or ignores a repeat of) the close animation; the screen is popped once it completes. */
	@Override
	public void onClose() {
		// A repeated close request, such as a second Escape, is ignored so the fade is not
		// restarted from a lower level.
		if (this.closing) {
			return;
		}
		// Both snapshots must be taken before closing is set, because progress() and fovProgress()
		// switch formulas on that flag. Set it first and the captured values would come from the
		// closing curve at t = 0, giving 0 instead of the current level.
		this.closeStartProgress = this.progress();
		this.closeStartFov = this.fovProgress();
		this.closing = true;
		this.closingAt = Util.getMillis();
	}

	/**
	 * Whole-animation progress 0..1: eased in while opening, eased out from {@link #closeStartProgress}
	 * while {@linkplain #closing closing}.
	 */
	private float progress() {
		long start = this.closing ? this.closingAt : this.openedAt;
		float t = Mth.clamp((Util.getMillis() - start) / (float) ANIMATION_MS, 0F, 1F);
		float eased = easeOutCubic(t);
		// The close fades out from wherever the open had reached. If closed at 0.5, progress runs
		// from 0.5 down to 0.
		return this.closing ? this.closeStartProgress * (1F - eased) : eased;
	}

	/** Progress of the UI fade: 0 until {@link #UI_DELAY}, ramping to 1 at the animation end. */
	private float uiProgress() {
		// UI fade example: a progress of 0.675 gives t = (0.675 - 0.35) / 0.65 = 0.5, which eases
		// to 0.875. Below 0.35 the UI is fully hidden.
		float t = Mth.clamp((this.progress() - UI_DELAY) / (1F - UI_DELAY), 0F, 1F);
		return easeOutCubic(t);
	}

	/**
	 * The FOV animation fraction 0..1. Opening is a quintic ease over {@link #FOV_ANIMATION_MS}; closing
	 * eases back to 0 over {@link #ANIMATION_MS}, starting from wherever the opening left off.
	 */
	private float fovProgress() {
		if (this.closing) {
			float t = Mth.clamp((Util.getMillis() - this.closingAt) / (float) ANIMATION_MS, 0F, 1F);
			// Closing always takes ANIMATION_MS, even though the opening FOV curve runs for
			// FOV_ANIMATION_MS.
			return this.closeStartFov * (1F - easeOutCubic(t));
		}
		float t = Mth.clamp((Util.getMillis() - this.openedAt) / (float) FOV_ANIMATION_MS, 0F, 1F);
		return easeOutQuint(t);
	}

	/** Smooth deceleration: fast out of the gate, settling into rest. {@code easeOutCubic(1) == 1}. */
	private static float easeOutCubic(float t) {
		float inv = 1F - t;
		// Example: t = 0.5 gives 0.875. Quint gives 1 - 1/32 = 0.96875 at the same t.
		return 1F - inv * inv * inv;
	}

	/** Same shape as {@link #easeOutCubic}, but steeper at the start and with a longer settle. */
	private static float easeOutQuint(float t) {
		float inv = 1F - t;
		return 1F - inv * inv * inv * inv * inv;
	}

	/** Scales the alpha of an ARGB color. */
	private static int withAlpha(int color, float alpha) {
		// The requested alpha scales the color's own alpha and is clamped to 0..1. The unsigned
		// shift handles colors with the top bit set. Example: 0xFFA0A0A0 at 0.5 gets alpha
		// round(127.5) = 128.
		int a = Math.round(((color >>> 24) & 0xFF) * Mth.clamp(alpha, 0F, 1F));
		return (color & 0xFFFFFF) | (a << 24);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean isInGameUi() {
		return true;
	}

	/** A tab with a single title that carries no interactable widgets of its own. */
	private record SimpleTab(Component title) implements Tab {

		@Override
		public Component getTabTitle() {
			return this.title;
		}

		@Override
		public Component getTabExtraNarration() {
			return CommonComponents.EMPTY;
		}

		/**
		 * No widgets, so the tab manager adds nothing. The screen draws both pages itself.
		 */
		@Override
		public void visitChildren(Consumer<AbstractWidget> childrenConsumer) {
		}

		@Override
		public void doLayout(ScreenRectangle screenRectangle) {
		}
	}
}
