// Stand-in for Minecraft's WorldlyContainer: a container reached from block faces.
package net.minecraft.world;

public interface WorldlyContainer extends Container {
}
