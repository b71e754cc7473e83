// Stand-in for Minecraft's MenuScreens (the game is not served by any registry): which screen shows each
// menu type, and opening it when the server opens a menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;

public final class MenuScreens {
	private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

	private MenuScreens() {
	}

	public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
		if (SCREENS.put(type, constructor) != null) {
			throw new IllegalStateException("Duplicate registration for " + type);
		}
	}

	/**
	 * What the game does when the server opens a menu: makes the client's copy of the menu, its screen,
	 * and opens it. Returns the screen, or null when no screen is registered for the type.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractContainerMenu> @Nullable Screen create(MenuType<T> type, Minecraft minecraft, int containerId, Component title) {
		var constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
		if (constructor == null) {
			return null;
		}
		var player = Objects.requireNonNull(minecraft.player);
		T menu = type.create(containerId, player.getInventory());
		Screen screen = constructor.create(menu, player.getInventory(), title);
		player.containerMenu = menu;
		minecraft.setScreen(screen);
		return screen;
	}

	@FunctionalInterface
	public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
		U create(T menu, Inventory inventory, Component title);
	}
}
