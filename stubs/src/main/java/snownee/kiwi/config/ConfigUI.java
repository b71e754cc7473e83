// Stand-in for Kiwi's config screen annotations (Kiwi is not served by any registry), written from the
// mod's call sites.
package snownee.kiwi.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class ConfigUI {
	private ConfigUI() {
	}

	/** The setting is left off the config screen. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Hide {
	}
}
