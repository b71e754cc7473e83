// Stand-in for Blaze3D's CompareOp (the game is not served by any registry): a depth test.
package com.mojang.blaze3d.platform;

public enum CompareOp {
	ALWAYS_PASS,
	LESS_THAN,
	LESS_THAN_OR_EQUAL,
	EQUAL,
	GREATER_THAN
}
