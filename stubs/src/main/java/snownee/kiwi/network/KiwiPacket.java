// Stand-in for Kiwi's @KiwiPacket, written from the mod's call sites: a payload record whose nested
// Handler Kiwi registers for its TYPE.
package snownee.kiwi.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KiwiPacket {
}
