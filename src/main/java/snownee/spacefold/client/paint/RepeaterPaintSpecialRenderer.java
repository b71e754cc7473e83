/*
 * Draws paint decals on a repeater item from its REPEATER_PAINT data component. extractArgument()
 * reads the component and pairs it with the atlas version; submit() then asks PaintAtlas for each
 * face's sprite and skips any face whose sprite is not placed yet. Because of the version, two
 * arguments with equal paints still differ after an atlas flush or reset.
 */
package snownee.spacefold.client.paint;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.paint.RepeaterPaints;

/**
 * Renders the repeater's carried paint on the item: one decal quad per painted
 * face, shifted away from the face by a small epsilon.
 */
public class RepeaterPaintSpecialRenderer implements SpecialModelRenderer<RepeaterPaintSpecialRenderer.Argument> {
    /**
     * Submits one paint decal on its cube face, mapping the paint UVs into the
     * sprite's region of the atlas.
     */
    private static void submitFace(PoseStack poseStack, SubmitNodeCollector collector, int light, Direction face, int rotation, TextureAtlasSprite sprite) {
        // Unit outward normal of the face, used both to lift the decal and as the vertex normal.
        var nx = (float) face.getStepX();
        var ny = (float) face.getStepY();
        var nz = (float) face.getStepZ();
        // The decal sits 0.0005 outside the surface, so it does not share a plane with the item's
        // own face and flicker against it.
        var offset = 0.0005f;
        // Growing by 0.0015 moves corners from 0 to -0.0015 and from 1 to 1.0015, so decals on
        // adjacent faces meet without seams.
        var margin = 0.0015f;
        var u0 = sprite.getU0();
        // Paint UVs run from 0 to 1 and are scaled into the sprite's region: u0 + u*uSpan.
        var uSpan = sprite.getU1() - u0;
        var v0 = sprite.getV0();
        var vSpan = sprite.getV1() - v0;
        collector.submitCustomGeometry(poseStack, Sheets.cutoutBlockItemSheet(), (pose, vertexConsumer) -> {
            for (int i = 0; i < 4; i++) {
                var x = PaintGeometry.x(face, i);
                var y = PaintGeometry.y(face, i);
                var z = PaintGeometry.z(face, i);
                // Grow the quad slightly within its plane
                switch (face.getAxis()) {
                    case X: {
                        y = expand(y, margin);
                        z = expand(z, margin);
                        break;
                    }
                    case Y: {
                        x = expand(x, margin);
                        z = expand(z, margin);
                        break;
                    }
                    case Z: {
                        x = expand(x, margin);
                        y = expand(y, margin);
                        break;
                    }
                }
                // White, opaque vertex colour, so the sprite's pixels show unchanged.
                vertexConsumer
                        .addVertex(pose, x + nx * offset, y + ny * offset, z + nz * offset)
                        .setColor(255, 255, 255, 255)
                        .setUv(u0 + PaintGeometry.u(rotation, i) * uSpan, v0 + PaintGeometry.v(rotation, i) * vSpan)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(pose, nx, ny, nz);
            }
        });
    }

    private static float expand(float value, float amount) {
        // Moves a coordinate away from the cube centre; a value of exactly 0.5 moves up.
        return value < 0.5f ? value - amount : value + amount;
    }

    @Override
    public @Nullable Argument extractArgument(ItemStack stack) {
        var paints = stack.get(CoreModule.REPEATER_PAINT.get());
        // A stack with no paint, or an empty paint set, yields null, and submit() draws nothing.
        if (paints == null || paints.isEmpty()) {
            return null;
        }
        return new Argument(paints, PaintAtlas.get().version());
    }

    @Override
    public void submit(
            @Nullable Argument argument,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            int overlayCoords,
            boolean hasFoil,
            int outlineColor
    ) {
        if (argument == null) {
            return;
        }
        for (var entry : argument.paints().entries()) {
            // Item faces use the stored keys directly, with no facing conversion as in the block
            // model.
            var face = entry.getKey();
            var paint = entry.getValue();
            // A miss queues the paint in the atlas, and the face appears on a later frame after an
            // upload.
            var sprite = PaintAtlas.get().sprite(paint);
            if (sprite != null) {
                submitFace(poseStack, submitNodeCollector, lightCoords, face, paint.rotation(), sprite);
            }
        }
    }

    public void getExtents(Consumer<Vector3fc> output) {
        // All eight corners of the unit cube, which bound every decal apart from its small growth
        // and offset.
        for (int x = 0; x <= 1; x++) {
            for (int y = 0; y <= 1; y++) {
                for (int z = 0; z <= 1; z++) {
                    output.accept(new Vector3f(x, y, z));
                }
            }
        }
    }

    public record Argument(RepeaterPaints paints, int atlasVersion) {
    }

    public static final class Unbaked implements SpecialModelRenderer.Unbaked<Argument> {
        /**
         * A unit codec: the renderer has no configurable fields.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(Unbaked::new);

        public SpecialModelRenderer<Argument> bake(SpecialModelRenderer.BakingContext context) {
            return new RepeaterPaintSpecialRenderer();
        }

        public MapCodec<? extends SpecialModelRenderer.Unbaked<Argument>> type() {
            return MAP_CODEC;
        }
    }
}
