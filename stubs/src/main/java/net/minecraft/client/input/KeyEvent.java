// Stand-in for Minecraft's KeyEvent (the game is not served by any registry): a key press sent to a
// screen.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean isEscape() {
		return key == GLFW.GLFW_KEY_ESCAPE;
	}

	public boolean hasShiftDown() {
		return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
	}

	public boolean hasControlDown() {
		return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
	}
}
