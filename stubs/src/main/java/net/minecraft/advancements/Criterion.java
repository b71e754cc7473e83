// Stand-in for Minecraft's Criterion (the game is not served by any registry): a condition that unlocks an
// advancement; here the one recipes use, the player having one of the items.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.Identifier;

public record Criterion(Identifier trigger, List<Identifier> items) {
}
