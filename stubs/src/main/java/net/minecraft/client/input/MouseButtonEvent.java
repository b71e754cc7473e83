// Stand-in for Minecraft's MouseButtonEvent (the game is not served by any registry): a mouse button
// pressed or released at a GUI position; button 0 is the left one.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
