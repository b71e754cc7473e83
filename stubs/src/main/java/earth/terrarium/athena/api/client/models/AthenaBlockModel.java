// Stand-in for Athena's AthenaBlockModel (Athena is not served by any registry), written from the mod's call
// sites: a block model that gives its quads per face, in the level or by default, with its textures by index.
package earth.terrarium.athena.api.client.models;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import earth.terrarium.athena.api.client.utils.AppearanceAndTintGetter;

public interface AthenaBlockModel {
	List<AthenaQuad> getQuads(AppearanceAndTintGetter level, BlockState state, BlockPos pos, Direction direction);

	Map<Direction, List<AthenaQuad>> getDefaultQuads(@Nullable Direction direction);

	Int2ObjectMap<Material.Baked> getTextures(Function<Material, Material.Baked> getter);

	AthenaModelAttributes getAttributes();
}
