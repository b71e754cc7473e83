// Stand-in for the Fabric loader's Mixin bootstrap: a Java agent that boots Mixin and applies the mods' mixin configs as classes load.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Start with {@code -javaagent:<this jar>}, with sponge-mixin, ASM, gson and the mods on the class path.
 * Classes loaded before {@link #premain} ends (the JDK's, Mixin's, ASM's, gson's, this package's) are
 * not transformed; every later class of the application class loader goes through Mixin.
 */
public final class MixinLaunchAgent {
	private static final String[] NEVER_TRANSFORMED = {
			"java/", "javax/", "jdk/", "sun/", "com/sun/",
			"org/spongepowered/", "org/objectweb/asm/", "com/google/gson/",
			"net/fabricmc/loader/impl/launch/" };

	private MixinLaunchAgent() {
	}

	public static void premain(String args, Instrumentation instrumentation) throws IOException {
		MixinBootstrap.init();
		// The client and the integrated server share this JVM, so the "client" lists apply too.
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		addModConfigs();
		AgentMixinService service = (AgentMixinService) MixinService.getService();
		service.enterDefaultPhase();
		IMixinTransformer transformer = service.createTransformer();
		instrumentation.addTransformer(new Transformer(transformer));
	}

	/** Adds the configs named in the "mixins" array of every fabric.mod.json on the class path. */
	private static void addModConfigs() throws IOException {
		Enumeration<URL> modJsons = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
		while (modJsons.hasMoreElements()) {
			URL url = modJsons.nextElement();
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
				if (!mod.has("mixins")) {
					continue;
				}
				for (JsonElement config : mod.getAsJsonArray("mixins")) {
					if (!config.isJsonPrimitive()) {
						throw new IllegalArgumentException("Only plain string mixin config names are supported: " + config + " in " + url);
					}
					Mixins.addConfiguration(config.getAsString());
				}
			}
		}
	}

	private record Transformer(IMixinTransformer mixin) implements ClassFileTransformer {
		@Override
		public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain domain, byte[] bytes) {
			if (loader == null || loader == ClassLoader.getPlatformClassLoader() || className == null || classBeingRedefined != null) {
				return null;
			}
			for (String prefix : NEVER_TRANSFORMED) {
				if (className.startsWith(prefix)) {
					return null;
				}
			}
			try {
				byte[] transformed = mixin.transformClass(MixinEnvironment.getCurrentEnvironment(), className.replace('/', '.'), bytes);
				return transformed == bytes ? null : transformed;
			} catch (Throwable t) {
				// The JVM drops whatever a transformer throws and loads the class unchanged: say so.
				System.err.println("Mixin failed to transform " + className + ":");
				t.printStackTrace();
				return null;
			}
		}
	}
}
