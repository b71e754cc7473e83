// Stand-in for Minecraft's SoundEvent (the game is not served by any registry): a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
