// Stand-in for Minecraft's ContainerEventHandler (the game is not served by any registry): passes input
// on to its children, remembering the focused one and whether the left button is dragging it.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jspecify.annotations.Nullable;

public interface ContainerEventHandler extends GuiEventListener {
	List<? extends GuiEventListener> children();

	boolean isDragging();

	void setDragging(boolean dragging);

	@Nullable GuiEventListener getFocused();

	void setFocused(@Nullable GuiEventListener focused);

	default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
		for (GuiEventListener child : children()) {
			if (child.isMouseOver(mouseX, mouseY)) {
				return Optional.of(child);
			}
		}
		return Optional.empty();
	}

	/** The first child that takes the click becomes focused; a left click starts dragging it. */
	@Override
	default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (GuiEventListener child : List.copyOf(children())) {
			if (child.mouseClicked(event, doubleClick)) {
				setFocused(child);
				if (event.button() == 0) {
					setDragging(true);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	default boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 0 && isDragging()) {
			setDragging(false);
			GuiEventListener focused = getFocused();
			if (focused != null) {
				return focused.mouseReleased(event);
			}
		}
		return getChildAt(event.x(), event.y()).filter(child -> child.mouseReleased(event)).isPresent();
	}

	@Override
	default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		GuiEventListener focused = getFocused();
		return focused != null && isDragging() && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
	}

	@Override
	default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return getChildAt(mouseX, mouseY).filter(child -> child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
	}

	@Override
	default boolean keyPressed(KeyEvent event) {
		GuiEventListener focused = getFocused();
		return focused != null && focused.keyPressed(event);
	}
}
