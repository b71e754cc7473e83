// Stand-in for Minecraft's client (the game is not served by any registry): the local player, its level,
// the open screen and the client tick, run on the caller's thread. Nothing is drawn to a window: a frame
// records what the HUD and the screen drew (see renderFrame).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.HitResult;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.GuiSpriteManager;
import net.minecraft.client.resources.model.ModelManager;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
	private static @Nullable Minecraft instance;

	public @Nullable ClientLevel level;
	public @Nullable LocalPlayer player;
	public @Nullable Screen screen;
	public @Nullable MultiPlayerGameMode gameMode;
	/** What the crosshair points at. */
	public @Nullable HitResult hitResult;
	public int clientTickCount;
	public final Font font = new Font();
	public final Options options = new Options();
	public final Gui gui = new Gui();
	public final GameRenderer gameRenderer = new GameRenderer();
	public final LevelRenderer levelRenderer = new LevelRenderer();
	public final ParticleEngine particleEngine = new ParticleEngine();
	public final BlockModelResolver blockModelResolver;
	private final Window window = new Window(854, 480, 2);
	private final DeltaTracker deltaTracker = new DeltaTracker();
	private final TextureManager textureManager = new TextureManager();
	private final GuiSpriteManager guiSprites = new GuiSpriteManager(textureManager);
	private final ModelManager modelManager = new ModelManager();
	private final BlockColors blockColors = new BlockColors();
	private final ItemModelResolver itemModelResolver = new ItemModelResolver(modelManager);
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(itemModelResolver, entityRenderDispatcher);
	private final RenderTarget mainRenderTarget = new RenderTarget("Main", window.getWidth(), window.getHeight(), true);
	/** Where picture-in-picture renderers draw; its draws of the last frame stay readable. */
	private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new ByteBufferBuilder(786432));
	private @Nullable GuiRenderer guiRenderer;
	private int guiRendererFactories = -1;
	private @Nullable GuiRenderState lastFrame;
	private double mouseX;
	private double mouseY;
	private @Nullable ClientPacketListener connection;
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private boolean running = true;

	public Minecraft() {
		instance = this;
		this.blockModelResolver = new BlockModelResolver(modelManager);
	}

	public static Minecraft getInstance() {
		if (instance == null) {
			throw new IllegalStateException("The client has not started");
		}
		return instance;
	}

	public @Nullable ClientPacketListener getConnection() {
		return connection;
	}

	public void setConnection(@Nullable ClientPacketListener connection) {
		this.connection = connection;
	}

	/** Called by the game once the mods' client entrypoints have run. */
	public void start() {
		ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(this);
	}

	/** Replaces the client's level, as when the player changes dimension. */
	public void setLevel(ClientLevel level) {
		this.level = level;
		ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(this, level);
	}

	/** Leaves the server: the connection, level, player, screen and particles go. */
	public void disconnect() {
		if (connection != null) {
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
		}
		setScreen(null);
		particleEngine.clearParticles();
		connection = null;
		level = null;
		player = null;
		gameMode = null;
	}

	/** Queued, and run at the end of the next client tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public void runAllTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
	}

	/** Closes the open screen, if any, and opens the given one. */
	public void setScreen(@Nullable Screen screen) {
		if (this.screen != null) {
			this.screen.removed();
		}
		this.screen = screen;
		if (screen != null) {
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	/** One client tick: the open screen, the particles, the end-of-tick listeners, then the queued tasks. */
	public void tick() {
		clientTickCount++;
		if (screen != null) {
			screen.tick();
		}
		particleEngine.tick();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
		runAllTasks();
	}

	/**
	 * Builds one GUI frame: the HUD layers (while in a level), the open screen and the frame's tooltip,
	 * then the picture-in-picture renderers for the states added. Returns what was drawn, which stays
	 * readable as {@link #lastFrame()}.
	 */
	public GuiRenderState renderFrame() {
		RenderSystem.getDevice().clearRenderPasses();
		RenderSystem.getDynamicUniforms().reset();
		bufferSource.clearDraws();
		gameRenderer.getFeatureRenderDispatcher().bufferSource().clearDraws();
		GuiRenderState state = new GuiRenderState();
		int x = (int) mouseX;
		int y = (int) mouseY;
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(this, state);
		if (level != null) {
			gui.extractRenderState(graphics, deltaTracker);
		}
		if (screen != null) {
			screen.extractRenderState(graphics, x, y, deltaTracker.getGameTimeDeltaPartialTick(false));
		}
		graphics.extractDeferredElements();
		guiRenderer().render(state, window.getGuiScale());
		lastFrame = state;
		return state;
	}

	/** The GUI renderer, made again when picture-in-picture renderers were registered since. */
	public GuiRenderer guiRenderer() {
		var factories = PictureInPictureRendererRegistry.factories();
		if (guiRenderer == null || guiRendererFactories != factories.size()) {
			if (guiRenderer != null) {
				guiRenderer.close();
			}
			List<PictureInPictureRenderer<?>> renderers = new ArrayList<>();
			var context = new PictureInPictureRendererRegistry.Context(bufferSource);
			factories.forEach(factory -> renderers.add(factory.create(context)));
			guiRenderer = new GuiRenderer(renderers);
			guiRendererFactories = factories.size();
		}
		return guiRenderer;
	}

	public @Nullable GuiRenderState lastFrame() {
		return lastFrame;
	}

	/** The mouse position, in GUI pixels, for the next frame. */
	public void setMousePosition(double x, double y) {
		this.mouseX = x;
		this.mouseY = y;
	}

	public double mouseX() {
		return mouseX;
	}

	public double mouseY() {
		return mouseY;
	}

	public boolean hasShiftDown() {
		return window.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || window.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
	}

	public boolean hasControlDown() {
		return window.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || window.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
	}

	public Window getWindow() {
		return window;
	}

	public DeltaTracker getDeltaTracker() {
		return deltaTracker;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public GuiSpriteManager getGuiSprites() {
		return guiSprites;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public BlockColors getBlockColors() {
		return blockColors;
	}

	public ItemModelResolver getItemModelResolver() {
		return itemModelResolver;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
		return blockEntityRenderDispatcher;
	}

	public RenderTarget getMainRenderTarget() {
		return mainRenderTarget;
	}

	/** Where picture-in-picture renderers draw. */
	public MultiBufferSource.BufferSource bufferSource() {
		return bufferSource;
	}

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
	}
}
