// Stand-in for Minecraft's TicketType (the game is not served by any registry): a reason to keep chunks
// loaded.
package net.minecraft.server.level;

public record TicketType(long timeout, int flags) {
}
