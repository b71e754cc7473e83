// Stand-in for the Fabric loader: reads every fabric.mod.json on the class path, answers which mods are
// present (the game, the libraries and the optional mods whose stand-ins are on the class path count
// too), and makes the entrypoints the mods list.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
	public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

	/** Mods that stand-ins provide, and a class that shows the stand-in is there. */
	private static final Map<String, String> PROVIDED = Map.of(
			"minecraft", "net.minecraft.server.MinecraftServer",
			"fabricloader", "net.fabricmc.loader.api.FabricLoader",
			"fabric-api", "net.fabricmc.fabric.api.event.Event",
			"kiwi", "snownee.kiwi.AbstractModule",
			"jade", "snownee.jade.api.IWailaPlugin",
			"athena", "earth.terrarium.athena.api.client.models.AthenaBlockModel",
			"xercapaint", "xerca.xercapaint.entity.EntityCanvas",
			"team_reborn_energy", "team.reborn.energy.api.EnergyStorage");

	private final Map<String, ModEntry> mods = new LinkedHashMap<>();
	private Path gameDir = Path.of(".");
	private EnvType environment = EnvType.CLIENT;

	private FabricLoaderImpl() {
		try {
			for (URL url : Collections.list(getClass().getClassLoader().getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					Path root = "file".equals(url.getProtocol()) ? Path.of(url.toURI()).getParent() : null;
					mods.put(json.get("id").getAsString(), new ModEntry(json, root));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Where the game keeps its files; set by the game before the mods start. */
	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir;
	}

	public void setEnvironmentType(EnvType environment) {
		this.environment = environment;
	}

	@Override
	public Path getGameDir() {
		return gameDir;
	}

	@Override
	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	@Override
	public boolean isDevelopmentEnvironment() {
		return Boolean.getBoolean("fabric.development");
	}

	@Override
	public EnvType getEnvironmentType() {
		return environment;
	}

	@Override
	public boolean isModLoaded(String id) {
		if (mods.containsKey(id)) {
			return true;
		}
		String marker = PROVIDED.get(id);
		if (marker == null) {
			return false;
		}
		return getClass().getClassLoader().getResource(marker.replace('.', '/') + ".class") != null;
	}

	/** The mods read from fabric.mod.json files, by id. */
	public Map<String, ModEntry> mods() {
		return mods;
	}

	@Override
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		for (ModEntry mod : mods.values()) {
			JsonObject all = mod.json().getAsJsonObject("entrypoints");
			if (all == null || !all.has(key)) {
				continue;
			}
			for (JsonElement entry : all.getAsJsonArray(key)) {
				String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
				try {
					entrypoints.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot make entrypoint " + name + " of " + mod.id(), e);
				}
			}
		}
		return entrypoints;
	}

	/** One mod: its fabric.mod.json and the folder that holds it, when it is a folder. */
	public record ModEntry(JsonObject json, Path root) {
		public String id() {
			return json.get("id").getAsString();
		}
	}
}
