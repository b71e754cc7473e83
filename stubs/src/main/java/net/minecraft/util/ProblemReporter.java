// Stand-in for Minecraft's ProblemReporter (the game is not served by any registry): where problems met
// while reading or writing data go; DISCARDING drops them.
package net.minecraft.util;

public interface ProblemReporter {
	ProblemReporter DISCARDING = problem -> {
	};

	void report(String problem);
}
