// Stand-in for Minecraft's ContainerObjectSelectionList (the game is not served by any registry): a
// selection list whose entries hold widgets of their own and pass input on to them.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

import org.jspecify.annotations.Nullable;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
	public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
		super(minecraft, width, height, y, itemHeight);
	}

	public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> implements ContainerEventHandler {
		private @Nullable GuiEventListener focused;
		private boolean dragging;

		public abstract List<? extends NarratableEntry> narratables();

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
	}
}
