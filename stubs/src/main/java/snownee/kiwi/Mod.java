// Stand-in for Kiwi's @Mod (Kiwi is not served by any registry), written from the mod's call sites: marks
// the mod's entry class with its id.
package snownee.kiwi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
	String value();
}
