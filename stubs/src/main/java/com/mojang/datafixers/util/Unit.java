// Stand-in for DataFixerUpper's Unit (not served by any registry): the single "no value" value.
package com.mojang.datafixers.util;

public enum Unit {
	INSTANCE
}
