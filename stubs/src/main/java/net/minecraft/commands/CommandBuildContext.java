// Stand-in for Minecraft's CommandBuildContext (the game is not served by any registry): what command
// arguments may look up while commands are built; nothing here.
package net.minecraft.commands;

public interface CommandBuildContext {
	CommandBuildContext EMPTY = new CommandBuildContext() {
	};
}
