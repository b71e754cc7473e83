// Stand-in for Blaze3D's ColorTargetState (the game is not served by any registry): the blending of a
// pipeline's colour output.
package com.mojang.blaze3d.pipeline;

import org.jspecify.annotations.Nullable;

public record ColorTargetState(@Nullable BlendFunction blendFunction) {
}
