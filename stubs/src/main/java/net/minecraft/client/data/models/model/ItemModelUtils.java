// Stand-in for Minecraft's ItemModelUtils (the game is not served by any registry): builders of unbaked
// item models.
package net.minecraft.client.data.models.model;

import java.util.List;

import net.minecraft.client.renderer.item.BlockModelWrapper;
import net.minecraft.client.renderer.item.CompositeModel;
import net.minecraft.client.renderer.item.ConditionalItemModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.client.renderer.item.properties.conditional.HasComponent;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;

public final class ItemModelUtils {
	private ItemModelUtils() {
	}

	/** The item drawn with the model file of that id. */
	public static ItemModel.Unbaked plainModel(Identifier model) {
		return new BlockModelWrapper.Unbaked(model);
	}

	public static ItemModel.Unbaked specialModel(Identifier base, SpecialModelRenderer.Unbaked<?> specialModel) {
		return new SpecialModelWrapper.Unbaked(base, specialModel);
	}

	public static ItemModel.Unbaked composite(ItemModel.Unbaked... models) {
		return new CompositeModel.Unbaked(List.of(models));
	}

	public static ItemModel.Unbaked conditional(ConditionalItemModelProperty property, ItemModel.Unbaked onTrue, ItemModel.Unbaked onFalse) {
		return new ConditionalItemModel.Unbaked(property, onTrue, onFalse);
	}

	/**
	 * Minecraft's version builds HasComponent with the component type and an ignore-default flag
	 * set to false. This stub passes only the component type.
	 */
	public static ConditionalItemModelProperty hasComponent(DataComponentType<?> componentType) {
		return new HasComponent(componentType);
	}
}
