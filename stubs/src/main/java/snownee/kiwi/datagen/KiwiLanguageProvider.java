// Stand-in for Kiwi's KiwiLanguageProvider, written from the mod's call sites: writes the mod's English
// language file, assets/MODID/lang/en_us.json, from the one on the class path.
package snownee.kiwi.datagen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

public class KiwiLanguageProvider implements DataProvider {
	private final FabricPackOutput output;

	public KiwiLanguageProvider(FabricPackOutput output) {
		this.output = output;
	}

	@Override
	public CompletableFuture<?> run(CachedOutput cache) {
		String modId = output.getModId();
		String resource = "assets/" + modId + "/lang/en_us.json";
		JsonObject translations;
		try (InputStream stream = KiwiLanguageProvider.class.getClassLoader().getResourceAsStream(resource)) {
			if (stream == null) {
				throw new IllegalStateException("No " + resource + " on the class path");
			}
			translations = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "lang");
		return DataProvider.saveStable(cache, translations, paths.json(Identifier.fromNamespaceAndPath(modId, "en_us")));
	}

	@Override
	public String getName() {
		return "Languages: en_us";
	}
}
