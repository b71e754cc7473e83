// Stand-in for Kiwi's config annotations (Kiwi is not served by any registry), written from the mod's
// call sites: a class of static settings, each field a setting at a dotted path.
package snownee.kiwi.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KiwiConfig {
	ConfigType type() default ConfigType.COMMON;

	enum ConfigType {
		COMMON, CLIENT
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface Path {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface Range {
		double min();

		double max();
	}

	/** The setting takes effect after a restart. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface GameRestart {
	}
}
