// Stand-in for Minecraft's PackOutput (the game is not served by any registry): the output folder of data
// generation, laid out as a pack: assets/NAMESPACE/KIND/PATH.json and data/NAMESPACE/KIND/PATH.json.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.Identifier;

public class PackOutput {
	private final Path outputFolder;

	public PackOutput(Path outputFolder) {
		this.outputFolder = outputFolder;
	}

	public Path getOutputFolder() {
		return outputFolder;
	}

	public PathProvider createPathProvider(Target target, String kind) {
		return new PathProvider(outputFolder.resolve(target.directory), kind);
	}

	public enum Target {
		DATA_PACK("data"),
		RESOURCE_PACK("assets");

		final String directory;

		Target(String directory) {
			this.directory = directory;
		}
	}

	/** The files of one kind, by id. */
	public record PathProvider(Path root, String kind) {
		public Path json(Identifier id) {
			return root.resolve(id.getNamespace()).resolve(kind).resolve(id.getPath() + ".json");
		}
	}
}
