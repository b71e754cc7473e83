// Stand-in for Athena's ConnectedBlockModel (Athena is not served by any registry), written from the mod's
// call sites: a connected-texture block model read from the "ctm_textures" object of its JSON (texture ids
// by name, indexed in the order given). The stand-in does not join neighbours: every face is one quad
// drawn with the "center" texture.
package earth.terrarium.athena.impl.client.models;

import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import earth.terrarium.athena.api.client.models.AthenaBlockModel;
import earth.terrarium.athena.api.client.models.AthenaModelAttributes;
import earth.terrarium.athena.api.client.models.AthenaModelFactory;
import earth.terrarium.athena.api.client.models.AthenaQuad;
import earth.terrarium.athena.api.client.utils.AppearanceAndTintGetter;

public final class ConnectedBlockModel implements AthenaBlockModel {
	public static final AthenaModelFactory FACTORY = json -> {
		JsonObject textures = json.getAsJsonObject("ctm_textures");
		List<String> names = new ArrayList<>(textures.keySet());
		List<Material> materials = names.stream().map(name -> new Material(Identifier.parse(textures.get(name).getAsString()))).toList();
		int center = names.indexOf("center");
		if (center < 0) {
			throw new IllegalArgumentException("A connected model needs a \"center\" texture: " + json);
		}
		return () -> new ConnectedBlockModel(materials, center);
	};

	private final List<Material> materials;
	private final int center;

	private ConnectedBlockModel(List<Material> materials, int center) {
		this.materials = materials;
		this.center = center;
	}

	@Override
	public List<AthenaQuad> getQuads(AppearanceAndTintGetter level, BlockState state, BlockPos pos, Direction direction) {
		return List.of(new AthenaQuad(center));
	}

	/** The quads of the given face, or of every face when it is null. */
	@Override
	public Map<Direction, List<AthenaQuad>> getDefaultQuads(@Nullable Direction direction) {
		Map<Direction, List<AthenaQuad>> quads = new EnumMap<>(Direction.class);
		for (Direction face : Direction.values()) {
			if (direction == null || face == direction) {
				quads.put(face, List.of(new AthenaQuad(center)));
			}
		}
		return quads;
	}

	@Override
	public Int2ObjectMap<Material.Baked> getTextures(Function<Material, Material.Baked> getter) {
		Int2ObjectMap<Material.Baked> textures = new Int2ObjectOpenHashMap<>();
		for (int i = 0; i < materials.size(); i++) {
			textures.put(i, getter.apply(materials.get(i)));
		}
		return textures;
	}

	@Override
	public AthenaModelAttributes getAttributes() {
		return new AthenaModelAttributes();
	}
}
