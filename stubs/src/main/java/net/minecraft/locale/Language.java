// Stand-in for Minecraft's Language: the en_us translations of every assets/*/lang/en_us.json on the
// class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
	private static Language instance;

	private final Map<String, String> translations;

	private Language(Map<String, String> translations) {
		this.translations = translations;
	}

	public static synchronized Language getInstance() {
		if (instance == null) {
			instance = load();
		}
		return instance;
	}

	private static Language load() {
		Map<String, String> translations = new HashMap<>();
		try {
			ClassLoader loader = Language.class.getClassLoader();
			// Merges the en_us.json of every namespace, in name order, so a later namespace wins
			// on a shared key; the game's default Language reads only its own file.
			for (String namespace : namespaces(loader)) {
				URL url = loader.getResource("assets/" + namespace + "/lang/en_us.json");
				if (url == null) {
					continue;
				}
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					json.entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Language(translations);
	}

	/** The namespaces of the assets folders on the class path. */
	private static Iterable<String> namespaces(ClassLoader loader) throws IOException {
		java.util.Set<String> namespaces = new java.util.TreeSet<>();
		for (URL url : Collections.list(loader.getResources("assets"))) {
			// Only assets folders on disk are listed, so a folder inside a jar adds no namespace
			// here.
			if ("file".equals(url.getProtocol())) {
				try (var list = java.nio.file.Files.list(java.nio.file.Path.of(java.net.URI.create(url.toString())))) {
					list.forEach(path -> namespaces.add(path.getFileName().toString()));
				}
			}
		}
		return namespaces;
	}

	public String getOrDefault(String key) {
		return translations.getOrDefault(key, key);
	}

	public boolean has(String key) {
		return translations.containsKey(key);
	}
}
