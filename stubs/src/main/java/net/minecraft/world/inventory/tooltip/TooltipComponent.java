// Stand-in for Minecraft's TooltipComponent (the game is not served by any registry): data for an image
// shown in a tooltip, turned into a drawable component on the client.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
