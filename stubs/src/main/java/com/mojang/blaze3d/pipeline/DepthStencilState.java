// Stand-in for Blaze3D's DepthStencilState (the game is not served by any registry): a pipeline's depth
// test and whether it writes depth.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.CompareOp;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
}
