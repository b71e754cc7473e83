// Stand-in for Minecraft's Permission (the game is not served by any registry): a level of trust.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
