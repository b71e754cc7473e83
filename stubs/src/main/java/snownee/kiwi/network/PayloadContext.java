// Stand-in for Kiwi's PayloadContext, written from the mod's call sites: where a payload arrived; work
// handed to execute runs on that side's thread.
package snownee.kiwi.network;

import net.minecraft.server.level.ServerPlayer;

public interface PayloadContext {
	void execute(Runnable runnable);

	/** The sending player, for a payload that arrived on the server. */
	ServerPlayer serverPlayer();
}
