// Stand-in for Blaze3D's Window (the game is not served by any registry): its size and GUI scale, and
// the keys and mouse buttons held, which a tester sets. No window is opened.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
	private final Set<Integer> heldKeys = new HashSet<>();
	private final Set<Integer> heldMouseButtons = new HashSet<>();
	private int width;
	private int height;
	private int guiScale;

	public Window(int width, int height, int guiScale) {
		this.width = width;
		this.height = height;
		this.guiScale = guiScale;
	}

	public void setKeyDown(int key, boolean down) {
		if (down) {
			heldKeys.add(key);
		} else {
			heldKeys.remove(key);
		}
	}

	public boolean isKeyDown(int key) {
		return heldKeys.contains(key);
	}

	public void setMouseButtonDown(int button, boolean down) {
		if (down) {
			heldMouseButtons.add(button);
		} else {
			heldMouseButtons.remove(button);
		}
	}

	public boolean isMouseButtonDown(int button) {
		return heldMouseButtons.contains(button);
	}

	public void setSize(int width, int height, int guiScale) {
		this.width = width;
		this.height = height;
		this.guiScale = guiScale;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getGuiScale() {
		return guiScale;
	}

	public int getGuiScaledWidth() {
		return width / guiScale;
	}

	public int getGuiScaledHeight() {
		return height / guiScale;
	}
}
