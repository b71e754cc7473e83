// Stand-in for Minecraft's ContextKey (the game is not served by any registry): a typed key of a
// context value.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
