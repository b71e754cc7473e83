// Stand-in for Minecraft's Screen (the game is not served by any registry): a full-window GUI with its
// widgets. Input reaches the widgets through the container event handling; each frame draws the
// background, then every renderable.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
	public static final Identifier HEADER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/header_separator.png");

	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	private boolean initialized;

	protected Screen(Component title) {
		this.title = title;
		this.minecraft = Minecraft.getInstance();
		this.font = minecraft.font;
	}

	public Component getTitle() {
		return title;
	}

	/** Called when the screen opens: the first time it builds its widgets, later it lays them out again. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		if (!initialized) {
			init();
		} else {
			repositionElements();
		}
		initialized = true;
	}

	/** Called when the window resizes. */
	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		repositionElements();
	}

	protected void init() {
	}

	protected void repositionElements() {
		rebuildWidgets();
	}

	protected void rebuildWidgets() {
		clearWidgets();
		clearFocus();
		init();
	}

	protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	protected <T extends Renderable> T addRenderableOnly(T renderable) {
		renderables.add(renderable);
		return renderable;
	}

	protected <T extends GuiEventListener & NarratableEntry> T addWidget(T listener) {
		children.add(listener);
		return listener;
	}

	protected void removeWidget(GuiEventListener listener) {
		if (listener instanceof Renderable renderable) {
			renderables.remove(renderable);
		}
		children.remove(listener);
		if (getFocused() == listener) {
			setFocused(null);
		}
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
	}

	public void clearFocus() {
		setFocused(null);
	}

	@Override
	public List<? extends GuiEventListener> children() {
		return children;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBackground(graphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : List.copyOf(renderables)) {
			renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	/** The game blurs and darkens the world here; the stand-in draws nothing. */
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.isEscape() && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void tick() {
	}

	public void removed() {
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}

	public boolean isInGameUi() {
		return false;
	}

	/** An item's tooltip: its hover name, then what each ItemTooltipCallback listener adds. */
	public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		lines.add(stack.getHoverName());
		// Unlike the game, which builds these lines from the stack's own tooltip with the world's
		// context and uses the advanced flag when advanced tooltips are on, this stub always
		// passes an empty context and the normal flag, and adds none of the item's own lines.
		ItemTooltipCallback.EVENT.invoker().getTooltip(stack, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
		return lines;
	}
}
