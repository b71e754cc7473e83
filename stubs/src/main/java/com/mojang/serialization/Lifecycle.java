// Stand-in for DataFixerUpper's Lifecycle (not served by any registry): whether a decoded value is stable.
package com.mojang.serialization;

public final class Lifecycle {
	private static final Lifecycle STABLE = new Lifecycle("stable");
	private static final Lifecycle EXPERIMENTAL = new Lifecycle("experimental");

	private final String name;

	private Lifecycle(String name) {
		this.name = name;
	}

	public static Lifecycle stable() {
		return STABLE;
	}

	public static Lifecycle experimental() {
		return EXPERIMENTAL;
	}

	/** The less stable of the two. */
	public Lifecycle add(Lifecycle other) {
		return this == STABLE ? other : this;
	}

	@Override
	public String toString() {
		return name;
	}
}
