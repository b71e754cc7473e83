// Stand-in for Minecraft's AbstractContainerWidget (the game is not served by any registry): a widget
// holding child listeners that it passes input on to.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A widget that passes input to its children and tracks which one is focused. In this stub it
 * extends AbstractWidget and has no scrolling, unlike Minecraft's class, which extends
 * AbstractScrollArea and scrolls its content.
 */
public abstract class AbstractContainerWidget extends AbstractWidget implements ContainerEventHandler {
	private @Nullable GuiEventListener focused;
	private boolean dragging;

	public AbstractContainerWidget(int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
	}

	@Override
	public boolean isDragging() {
		return dragging;
	}

	@Override
	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	@Override
	public @Nullable GuiEventListener getFocused() {
		return focused;
	}

	@Override
	public void setFocused(@Nullable GuiEventListener listener) {
		if (focused != null && focused != listener) {
			focused.setFocused(false);
		}
		if (listener != null) {
			listener.setFocused(true);
		}
		focused = listener;
	}

	@Override
	public void setFocused(boolean focused) {
		super.setFocused(focused);
		if (!focused) {
			setFocused(null);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return ContainerEventHandler.super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		return ContainerEventHandler.super.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return ContainerEventHandler.super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return ContainerEventHandler.super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		return ContainerEventHandler.super.keyPressed(event);
	}
}
