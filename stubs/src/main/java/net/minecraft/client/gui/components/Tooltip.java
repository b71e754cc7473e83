// Stand-in for Minecraft's Tooltip (the game is not served by any registry): the tooltip a widget shows
// while hovered: a message, split into lines at line breaks, and an optional image.
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jspecify.annotations.Nullable;

public final class Tooltip {
	private final Component message;
	private final Optional<TooltipComponent> image;
	private final @Nullable Component narration;

	private Tooltip(Component message, Optional<TooltipComponent> image, @Nullable Component narration) {
		this.message = message;
		this.image = image;
		this.narration = narration;
	}

	public static Tooltip create(Component message) {
		return new Tooltip(message, Optional.empty(), null);
	}

	public static Tooltip create(Component message, Optional<TooltipComponent> image, @Nullable Component narration) {
		return new Tooltip(message, image, narration);
	}

	public Component message() {
		return message;
	}

	public Optional<TooltipComponent> image() {
		return image;
	}

	public @Nullable Component narration() {
		return narration;
	}

	public List<FormattedCharSequence> toCharSequence() {
		return Arrays.stream(message.getString().split("\n", -1)).map(FormattedCharSequence::forward).toList();
	}
}
