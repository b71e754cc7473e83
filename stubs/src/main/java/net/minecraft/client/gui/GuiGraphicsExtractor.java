// Stand-in for Minecraft's GuiGraphicsExtractor (the game is not served by any registry): what screens
// and HUD elements draw with. Each call is recorded in the frame's GuiRenderState instead of being
// rasterized.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.GuiSpriteManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2ic;
import org.jspecify.annotations.Nullable;

public class GuiGraphicsExtractor {
	public final GuiRenderState guiRenderState;
	public final GuiSpriteManager guiSprites;
	public final ScissorStack scissorStack = new ScissorStack();
	private final Minecraft minecraft;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private boolean tooltipFocused;

	public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState) {
		this.minecraft = minecraft;
		this.guiRenderState = guiRenderState;
		this.guiSprites = minecraft.getGuiSprites();
	}

	public int guiWidth() {
		return minecraft.getWindow().getGuiScaledWidth();
	}

	public int guiHeight() {
		return minecraft.getWindow().getGuiScaledHeight();
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	private Matrix3x2f currentPose() {
		return new Matrix3x2f(pose);
	}

	public void fill(int x0, int y0, int x1, int y1, int color) {
		guiRenderState.fills.add(new GuiRenderState.Fill(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color, currentPose()));
	}

	public void outline(int x, int y, int width, int height, int color) {
		guiRenderState.outlines.add(new GuiRenderState.Outline(x, y, width, height, color));
	}

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		guiRenderState.texts.add(new GuiRenderState.Text(text, null, x, y, color, shadow, currentPose()));
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		guiRenderState.texts.add(new GuiRenderState.Text(text.getString(), text, x, y, color, shadow, currentPose()));
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		text(font, text.text(), x, y, color, shadow);
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}

	public void centeredText(Font font, String text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}

	public void item(ItemStack stack, int x, int y) {
		if (!stack.isEmpty()) {
			guiRenderState.items.add(new GuiRenderState.Item(stack, x, y, currentPose()));
		}
	}

	/** Part of a texture: (u, v) and the size in texture pixels of a texture of the given size. */
	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1);
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
		guiRenderState.blits.add(new GuiRenderState.Blit(texture, x, y, width, height, u / textureWidth, v / textureHeight,
				(u + width) / textureWidth, (v + height) / textureHeight, color, currentPose()));
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
		// In the game a sprite id is looked up in the GUI sprite atlas and drawn stretched, tiled
		// or nine-sliced by its scaling; this stub records the id with the full 0 to 1 UV range
		// and ignores scaling.
		guiRenderState.blits.add(new GuiRenderState.Blit(sprite, x, y, width, height, 0, 0, 1, 1, color, currentPose()));
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
		blitSprite(pipeline, sprite, x, y, width, height, -1);
	}

	public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
		guiRenderState.blits.add(new GuiRenderState.Blit(sprite.contents().name(), x, y, width, height,
				sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1(), color, currentPose()));
	}

	/**
	 * The game transforms the rectangle by the current pose and clips each element it records to
	 * the top of this stack; here the rectangle is pushed untransformed and no recorded fill,
	 * text, item or blit carries a clip.
	 */
	public void enableScissor(int x0, int y0, int x1, int y1) {
		scissorStack.push(new ScreenRectangle(x0, y0, x1 - x0, y1 - y0));
	}

	public void disableScissor() {
		scissorStack.pop();
	}

	/** The item's tooltip: its hover name and the lines tooltip callbacks add. */
	public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
		setComponentTooltipForNextFrame(font, Screen.getTooltipFromItem(minecraft, stack), Optional.empty(), x, y);
	}

	public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
		setComponentTooltipForNextFrame(font, List.of(text), Optional.empty(), x, y);
	}

	public void setComponentTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
		List<FormattedCharSequence> sequences = lines.stream().map(Component::getVisualOrderText).toList();
		setTooltip(new GuiRenderState.Tooltip(sequences, List.copyOf(lines), image, DefaultTooltipPositioner.INSTANCE, x, y), false);
	}

	public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, Optional<TooltipComponent> image, ClientTooltipPositioner positioner, int x, int y, boolean focused, @Nullable Identifier background) {
		setTooltip(new GuiRenderState.Tooltip(List.copyOf(lines), List.of(), image, positioner, x, y), focused);
	}

	/** The first tooltip of a frame wins, unless a later one comes from keyboard focus. */
	private void setTooltip(GuiRenderState.Tooltip tooltip, boolean focused) {
		if (guiRenderState.tooltip() == null || focused && !tooltipFocused) {
			guiRenderState.setTooltip(tooltip);
			tooltipFocused = focused;
		}
	}

	/** Draws the frame's tooltip over everything else: its lines, then its image, at the positioner's place. */
	public void extractDeferredElements() {
		// The game draws the tooltip's background and frame behind its lines; this stub draws only
		// the components' text and images.
		GuiRenderState.Tooltip tooltip = guiRenderState.tooltip();
		if (tooltip == null) {
			return;
		}
		Font font = minecraft.font;
		List<ClientTooltipComponent> components = new ArrayList<>();
		tooltip.lines().forEach(line -> components.add(ClientTooltipComponent.create(line)));
		tooltip.image().ifPresent(image -> components.add(components.isEmpty() ? 0 : 1, ClientTooltipComponent.create(image)));
		int width = 0;
		int height = 0;
		for (ClientTooltipComponent component : components) {
			width = Math.max(width, component.getWidth(font));
			height += component.getHeight(font);
		}
		Vector2ic position = tooltip.positioner().positionTooltip(guiWidth(), guiHeight(), tooltip.x(), tooltip.y(), width, height);
		int y = position.y();
		for (ClientTooltipComponent component : components) {
			component.extractText(this, font, position.x(), y);
			component.extractImage(font, position.x(), y, width, height, this);
			y += component.getHeight(font);
		}
	}

	/** Nested clip rectangles; each push is cut to the one below it. */
	public static class ScissorStack {
		private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

		public ScreenRectangle push(ScreenRectangle rectangle) {
			ScreenRectangle top = stack.peekLast();
			ScreenRectangle clipped = top == null ? rectangle : top.intersection(rectangle);
			if (clipped == null) {
				clipped = new ScreenRectangle(rectangle.left(), rectangle.top(), 0, 0);
			}
			stack.addLast(clipped);
			return clipped;
		}

		public @Nullable ScreenRectangle pop() {
			if (stack.isEmpty()) {
				throw new IllegalStateException("Scissor stack underflow");
			}
			stack.removeLast();
			return stack.peekLast();
		}

		public @Nullable ScreenRectangle peek() {
			return stack.peekLast();
		}
	}
}
