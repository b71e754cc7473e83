// Stand-in for Blaze3D's ProjectionType (the game is not served by any registry): how a projection maps
// depth.
package com.mojang.blaze3d;

public enum ProjectionType {
	PERSPECTIVE,
	ORTHOGRAPHIC
}
