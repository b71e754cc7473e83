// Stand-in for Minecraft's CollisionContext (the game is not served by any registry): who a collision
// shape is asked for; every block here is a full cube whoever asks.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
	static CollisionContext empty() {
		return new CollisionContext() {
		};
	}
}
