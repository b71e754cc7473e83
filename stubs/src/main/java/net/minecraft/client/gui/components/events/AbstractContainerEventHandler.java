// Stand-in for Minecraft's AbstractContainerEventHandler (the game is not served by any registry): the
// focus and drag state of a container of listeners.
package net.minecraft.client.gui.components.events;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
	private @Nullable GuiEventListener focused;
	private boolean dragging;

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
		if (focused == listener) {
			return;
		}
		if (focused != null) {
			focused.setFocused(false);
		}
		if (listener != null) {
			listener.setFocused(true);
		}
		focused = listener;
	}

	@Override
	public void setFocused(boolean focused) {
		if (!focused) {
			setFocused(null);
		}
	}

	@Override
	public boolean isFocused() {
		return focused != null;
	}
}
