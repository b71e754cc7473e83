// Stand-in for Minecraft's ServerChunkCache: the chunk tickets of one level. Every chunk is loaded at
// once here, so a ticket only counts.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
	private final ServerLevel level;
	private final List<Ticket> tickets = new ArrayList<>();

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
	}

	public ServerLevel getLevel() {
		return level;
	}

	public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
		tickets.add(new Ticket(type, pos, radius));
	}

	/** Loading is immediate, so the future is already complete. */
	public CompletableFuture<?> addTicketAndLoadWithRadius(TicketType type, ChunkPos pos, int radius) {
		addTicketWithRadius(type, pos, radius);
		return CompletableFuture.completedFuture(null);
	}

	public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
		tickets.remove(new Ticket(type, pos, radius));
	}

	public List<Ticket> tickets() {
		return List.copyOf(tickets);
	}

	public record Ticket(TicketType type, ChunkPos pos, int radius) {
	}
}
