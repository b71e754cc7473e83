// Stand-in for Kiwi's @KiwiModule, written from the mod's call sites: a class whose static KiwiGO fields
// Kiwi registers.
package snownee.kiwi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KiwiModule {
	String modId();

	/** The creative tab, "namespace:path", that the module's items are listed in. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	@interface Category {
		String value();
	}

	/** The registry path of a field's object, in place of the field's name. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	@interface Name {
		String value();
	}
}
