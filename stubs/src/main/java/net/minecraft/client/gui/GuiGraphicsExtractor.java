// Stand-in for Minecraft's GuiGraphicsExtractor: it remembers the text drawn in the frame (string, position after the pose, colour) so a run or a test can read what a screen shows; other drawing does nothing, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
	public record DrawnText(String text, int x, int y, int color) {
	}

	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final List<DrawnText> texts = new ArrayList<>();
	private final int width;
	private final int height;

	public GuiGraphicsExtractor(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public List<DrawnText> texts() {
		return texts;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	public int guiWidth() {
		return width;
	}

	public int guiHeight() {
		return height;
	}

	public void text(Font font, String text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		if (text == null) {
			return;
		}
		Vector2f at = pose.transformPosition(x, y, new Vector2f());
		// The font and shadow flag are ignored, so only the string, the position after the pose
		// and the colour are kept; Minecraft draws a drop shadow when the flag is true.
		texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), color));
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text.getString(), x, y, color, true);
	}

	public void centeredText(Font font, String text, int centerX, int y, int color) {
		text(font, text, centerX - font.width(text) / 2, y, color, true);
	}

	public void centeredText(Font font, Component text, int centerX, int y, int color) {
		centeredText(font, text.getString(), centerX, y, color);
	}

	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
	}

	public void outline(int x, int y, int width, int height, int color) {
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
	}

	public void disableScissor() {
	}

	public void item(ItemStack stack, int x, int y) {
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
	}

	public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int color) {
	}

	public TextureAtlasSprite getSprite(SpriteId id) {
		return new TextureAtlasSprite(id);
	}

	public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
	}

	/** The font used by the screens, for callers that only hold the graphics. */
	static Font font() {
		return Minecraft.getInstance().font;
	}
}
