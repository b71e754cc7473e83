// Stand-in for Minecraft's GuiRenderState (the game is not served by any registry): everything one GUI
// frame drew, kept in lists that a reader of the stand-in can check after the frame.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

public class GuiRenderState {
	public final List<Text> texts = new ArrayList<>();
	public final List<Item> items = new ArrayList<>();
	public final List<Fill> fills = new ArrayList<>();
	public final List<Outline> outlines = new ArrayList<>();
	public final List<Blit> blits = new ArrayList<>();
	public final List<BlitRenderState> blitStates = new ArrayList<>();
	public final List<GuiElementRenderState> elements = new ArrayList<>();
	public final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();
	private @Nullable Tooltip tooltip;

	public void addBlitToCurrentLayer(BlitRenderState state) {
		blitStates.add(state);
	}

	public void addGuiElement(GuiElementRenderState state) {
		elements.add(state);
	}

	public void addPicturesInPictureState(PictureInPictureRenderState state) {
		picturesInPicture.add(state);
	}

	/** The tooltip set for this frame, if any. */
	public @Nullable Tooltip tooltip() {
		return tooltip;
	}

	public void setTooltip(@Nullable Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	/** The strings of every text drawn, in order. */
	public List<String> strings() {
		return texts.stream().map(Text::text).toList();
	}

	/** Text as drawn at (x, y) before the pose; component is null when a plain string was drawn. */
	public record Text(String text, @Nullable Component component, int x, int y, int color, boolean shadow, Matrix3x2f pose) {
	}

	public record Item(ItemStack stack, int x, int y, Matrix3x2f pose) {
	}

	/** A filled rectangle from (x0, y0) to (x1, y1). */
	public record Fill(int x0, int y0, int x1, int y1, int color, Matrix3x2f pose) {
	}

	public record Outline(int x, int y, int width, int height, int color) {
	}

	/** A texture or sprite (by id) drawn on a rectangle, with the texture coordinates it used. */
	public record Blit(Identifier texture, int x, int y, int width, int height, float u0, float v0, float u1, float v1, int color, Matrix3x2f pose) {
	}

	/** The tooltip lines (and the components they came from, when given), its image and where it was asked for. */
	public record Tooltip(List<FormattedCharSequence> lines, List<Component> components, Optional<TooltipComponent> image, ClientTooltipPositioner positioner, int x, int y) {
	}
}
