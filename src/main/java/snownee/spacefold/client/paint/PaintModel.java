/*
 * Wraps a repeater block model and, when the block is meshed, replaces each painted face with a
 * quad textured by that paint's atlas sprite. Paints are stored against the block's facing; they
 * are turned into world faces and looked up in PaintAtlas. The wrapped model's quads for those
 * faces are then filtered out by an emitter transform, and the paint quads are emitted in their
 * place. A face whose sprite is not placed yet keeps the wrapped quad, and its section is marked
 * for re-meshing.
 */
package snownee.spacefold.client.paint;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.MutableQuadView;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.block.entity.RepeaterBlockEntity;
import snownee.spacefold.paint.FacePaint;
import snownee.spacefold.paint.FacingRotation;
import snownee.spacefold.paint.RepeaterPaints;

public class PaintModel extends WrapperBlockStateModel {
    public PaintModel(BlockStateModel wrapped) {
        super(wrapped);
    }

    private static RepeaterPaints paintsAt(BlockAndTintGetter level, BlockPos pos) {
        // Any other block entity, or none, yields the empty paint set, so the wrapped model
        // renders unchanged.
        return level.getBlockEntity(pos) instanceof RepeaterBlockEntity repeater
                ? repeater.getPaints()
                : RepeaterPaints.EMPTY;
    }

    @Override
    public void emitQuads(
            QuadEmitter emitter,
            BlockAndTintGetter level,
            BlockPos pos,
            BlockState state,
            RandomSource random,
            Predicate<@Nullable Direction> cullTest
    ) {
        var paints = paintsAt(level, pos);
        // The block state must carry FACING; getValue throws for a property the state lacks.
        var facing = state.getValue(DirectionalBlock.FACING);
        Map<Direction, TextureAtlasSprite> sprites = new EnumMap<>(Direction.class);
        Map<Direction, FacePaint> paintsByFace = new EnumMap<>(Direction.class);
        for (var entry : paints.entries()) {
            var worldFace = FacingRotation.toWorld(facing, entry.getKey());
            var sprite = PaintAtlas.get().sprite(entry.getValue());
            if (sprite != null) {
                sprites.put(worldFace, sprite);
                paintsByFace.put(worldFace, entry.getValue());
            }
        }
        // Missing sprites are queued in the atlas; mark this section so it is
        // re-meshed once the atlas uploads them on a later tick.
        if (sprites.size() < paints.size()) {
            PaintAtlas.get().markSection(pos);
        }
        // With no sprite ready, the wrapped model is emitted as is, with no transform.
        if (sprites.isEmpty()) {
            super.emitQuads(emitter, level, pos, state, random, cullTest);
            return;
        }
        // Forward everything but the painted faces
        emitter.pushTransform(quad -> {
            var face = quad.nominalFace();
            return face == null || !sprites.containsKey(face);
        });
        super.emitQuads(emitter, level, pos, state, random, cullTest);
        emitter.popTransform();
        // Scratch buffer reused by rotatePosition for all four corners of every face.
        var out = new float[3];
        // paintsByFace holds only faces that got a sprite, so the lookup below never misses.
        for (var entry : paintsByFace.entrySet()) {
            var worldFace = entry.getKey();
            var modelFace = FacingRotation.toModel(facing, worldFace);
            var sprite = sprites.get(worldFace);
            int rotation = entry.getValue().rotation();
            // PaintGeometry gives each corner in model space, and rotatePosition turns it by the
            // block's facing. UVs come from the paint's own rotation.
            for (int i = 0; i < 4; i++) {
                FacingRotation.rotatePosition(facing,
                        PaintGeometry.x(modelFace, i),
                        PaintGeometry.y(modelFace, i),
                        PaintGeometry.z(modelFace, i),
                        out);
                emitter.pos(i, out[0], out[1], out[2]);
                emitter.uv(i, PaintGeometry.u(rotation, i), PaintGeometry.v(rotation, i));
            }
            // The quad culls like the world face it replaces, so it hides together with that face.
            emitter.cullFace(worldFace);
            // BAKE_NORMALIZED treats the 0 to 1 UVs as positions inside the sprite and maps them
            // into its atlas region.
            emitter.materialBake(new Material.Baked(sprite, false), MutableQuadView.BAKE_NORMALIZED);
            emitter.emit();
        }
    }

    public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        // Keyed on the paint content and the atlas version rather than the position
        return new GeometryKey(paintsAt(level, pos), PaintAtlas.get().version());
    }

    private record GeometryKey(RepeaterPaints paints, int atlasVersion) {
    }
}
