// Stand-in for Minecraft's Nameable: something with a name, maybe a custom one.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public interface Nameable {
	Component getName();

	default @Nullable Component getCustomName() {
		return null;
	}
}
