// Stand-in for Kiwi's ConfigHandler, written from the mod's call sites: one settings class and its file,
// config/MODID-TYPE.json, a JSON object keyed by the settings' paths.
package snownee.kiwi.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ConfigHandler {
	private final Class<?> type;
	private final Path file;

	public ConfigHandler(Class<?> type, Path file) {
		this.type = type;
		this.file = file;
	}

	public Path file() {
		return file;
	}

	/** Reads the file, if there is one, into the settings; values out of range are clamped. */
	public void load() {
		if (!Files.exists(file)) {
			save();
			return;
		}
		try {
			JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
			for (Field field : fields()) {
				JsonElement value = json.get(field.getAnnotation(KiwiConfig.Path.class).value());
				if (value != null) {
					field.set(null, read(field, value));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes every setting. */
	public void save() {
		JsonObject json = new JsonObject();
		try {
			for (Field field : fields()) {
				Object value = field.get(null);
				json.add(field.getAnnotation(KiwiConfig.Path.class).value(), value instanceof Number number ? new JsonPrimitive(number)
						: value instanceof Boolean bool ? new JsonPrimitive(bool) : new JsonPrimitive(String.valueOf(value)));
			}
			Files.createDirectories(file.getParent());
			Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object read(Field field, JsonElement value) {
		Class<?> kind = field.getType();
		KiwiConfig.Range range = field.getAnnotation(KiwiConfig.Range.class);
		double number = kind == String.class || kind == boolean.class ? 0 : value.getAsDouble();
		if (range != null) {
			number = Math.clamp(number, range.min(), range.max());
		}
		if (kind == boolean.class) {
			return value.getAsBoolean();
		} else if (kind == int.class) {
			return (int) number;
		} else if (kind == long.class) {
			return (long) number;
		} else if (kind == float.class) {
			return (float) number;
		} else if (kind == double.class) {
			return number;
		}
		return value.getAsString();
	}

	private Iterable<Field> fields() {
		return java.util.Arrays.stream(type.getDeclaredFields())
				.filter(field -> Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(KiwiConfig.Path.class)).toList();
	}
}
