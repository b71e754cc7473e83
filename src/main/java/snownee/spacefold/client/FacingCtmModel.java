/*
 * Wraps an Athena connected-texture block model so that in the world only the face matching the
 * block's FACING property gets quads and every other face gets none. create builds the connected
 * model from the same JSON and wraps it, and register publishes the factory under the "facing_ctm"
 * id. Default quads are forwarded for NORTH only, while textures and attributes pass straight
 * through to the wrapped model.
 */
package snownee.spacefold.client;

import com.google.gson.JsonObject;

import earth.terrarium.athena.api.client.models.AthenaBlockModel;
import earth.terrarium.athena.api.client.models.AthenaModelAttributes;
import earth.terrarium.athena.api.client.models.AthenaModelFactory;
import earth.terrarium.athena.api.client.models.AthenaQuad;
import earth.terrarium.athena.api.client.models.FactoryManager;
import earth.terrarium.athena.api.client.utils.AppearanceAndTintGetter;
import earth.terrarium.athena.impl.client.models.ConnectedBlockModel;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMaps;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.SpaceFold;

public class FacingCtmModel implements AthenaBlockModel {
	public static final AthenaModelFactory FACTORY = FacingCtmModel::create;
	private final AthenaBlockModel delegate;

	public FacingCtmModel(AthenaBlockModel delegate) {
		this.delegate = delegate;
	}

	/**
	 * Parses the JSON once through ConnectedBlockModel's factory; each call of the returned
	 * supplier wraps whatever the base supplier yields.
	 */
	private static Supplier<AthenaBlockModel> create(JsonObject json) {
		var base = ConnectedBlockModel.FACTORY.create(json);
		return () -> new FacingCtmModel(base.get());
	}

	public static void register() {
		FactoryManager.register(SpaceFold.id("facing_ctm"), FACTORY);
	}

	@Override
	public List<AthenaQuad> getQuads(AppearanceAndTintGetter level, BlockState blockState, BlockPos blockPos, Direction direction) {
		// The block state must have DirectionalBlock.FACING, because getValue throws for a missing
		// property.
		if (direction != blockState.getValue(DirectionalBlock.FACING)) {
			return List.of();
		}
		return this.delegate.getQuads(level, blockState, blockPos, direction);
	}

	@Override
	public Map<Direction, List<AthenaQuad>> getDefaultQuads(@Nullable Direction direction) {
		// A null direction also yields the empty map, since null is not NORTH.
		if (direction != Direction.NORTH) {
			return Object2ObjectMaps.emptyMap();
		}
		return this.delegate.getDefaultQuads(direction);
	}

	@Override
	public Int2ObjectMap<Material.Baked> getTextures(Function<Material, Material.Baked> getter) {
		return this.delegate.getTextures(getter);
	}

	@Override
	public AthenaModelAttributes getAttributes() {
		return this.delegate.getAttributes();
	}
}
