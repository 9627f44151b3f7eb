/*
 * Computes a colour and a transform for each letter at each moment, and draws names and whole name
 * tags through a Canvas, so the same code serves the menu GUI and the world renderer. activeStyle
 * and activeModifiers turn an entity's current cosmetics into a style and a Modifiers record.
 * drawTag draws the plate, frame and icon and calls drawName, which asks visibleLetters,
 * glyphTransform and color about each letter. Canvas push and pop calls always come in pairs, so
 * each letter's or icon's transform is undone before the next.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.awt.Color;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Colours and per-letter motion of the nametag cosmetics, and the one way a nametag is drawn, on
 * a {@link Canvas}: the menu's preview or a name tag in the world. Time is in ticks (1/20 s); a
 * style decides each letter's colour, the modifiers move, turn, scale, fade or hide letters and stack.
 */
public final class NametagEffectRenderer {
	/** Where a nametag is drawn, in px with y down. */
	public interface Canvas {
		/** Moves to (x, y), then turns by rotation (radians) and scales; pop undoes it. */
		void push(float x, float y, float rotation, float scaleX, float scaleY);

		/**
		 * Restores the state from before the matching push; pushes nest.
		 */
		void pop();

		void text(String text, int x, int y, int color);

		/**
		 * Rectangle from (x1, y1) to (x2, y2) in the current transform.
		 */
		void fill(int x1, int y1, int x2, int y2, int color);

		/** A 16 px item with its top left corner at (x, y). */
		void item(ItemStack stack, int x, int y);
	}

	/** One flag per nametag modifier cosmetic, in the order EmoteType declares them. */
	public record Modifiers(boolean flipping, boolean wave, boolean bounce, boolean shake, boolean floating, boolean sway,
		boolean zigzag, boolean orbit, boolean drop, boolean slide, boolean spin, boolean wobble, boolean swing,
		boolean tilt, boolean pulse, boolean heartbeat, boolean squash, boolean stretch, boolean ripple, boolean fade,
		boolean blink, boolean glitch, boolean typewriter) {
	}

	/** Offset in px, alpha 0-255, rotation in radians about the letter's centre. */
	public record GlyphTransform(float x, float y, int alpha, float rotation, float scaleX, float scaleY, boolean glitch) {
	}

	/** Every modifier off. */
	public static final Modifiers NONE = modifiers(EnumSet.noneOf(EmoteType.class));

	private NametagEffectRenderer() {
	}

	/** Game time with the partial tick; wall-clock ticks while no level is loaded. */
	public static float renderTime(Minecraft client) {
		// Util.getMillis() / 50 turns milliseconds into 20-per-second ticks, so menu previews
		// still animate.
		if (client.level == null) {
			return Util.getMillis() / 50.0f;
		}
		// The partial tick makes motion smooth between ticks: game time 1200 with 0.4 of a tick
		// gone gives 1200.4.
		return client.level.getGameTime() + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
	}

	/** The rainbow style runs through the hues along the name; every other nametag is white. */
	public static int color(EmoteType style, float time, int index, int length) {
		if (style != EmoteType.NAMETAG_RAINBOW) {
			return 0xFFFFFFFF;
		}
		// The hue moves 0.02 a tick, one full cycle every 50 ticks, and the name spans one cycle:
		// time 10 with letter 1 of 4 gives 0.2 + 0.25 = 0.45. Math.max avoids dividing by zero for
		// an empty name.
		float hue = time * 0.02f + index / (float) Math.max(1, length);
		// Only the fractional part of the hue is kept, in [0, 1).
		return 0xFF000000 | Color.HSBtoRGB(hue - (float) Math.floor(hue), 0.7f, 1.0f);
	}

	/** The vertical offset the emote alone gives a letter. */
	public static float wave(EmoteType emote, float time, int index) {
		// An emote that is not a modifier sets no flag, so the result is 0.
		return glyphTransform(emote, modifiers(EnumSet.of(emote)), time, index).y();
	}

	/** The nametag style among the entity's cosmetics (one at a time), or null. */
	public static EmoteType activeStyle(int entityId, long gameTime) {
		// Natural order is EmoteType's declaration order, so if several styles are active, the one
		// declared first wins.
		return ClientEmoteState.getCosmetics(entityId, gameTime).stream().map(ActiveEmote::type)
			.filter(ClientEmoteState::isNametagStyleCosmetic).min(Comparator.naturalOrder()).orElse(null);
	}

	public static Modifiers activeModifiers(int entityId, long gameTime) {
		Set<EmoteType> active = EnumSet.noneOf(EmoteType.class);
		// All cosmetic types go in; modifiers reads only the modifier types, so the rest have no
		// effect.
		ClientEmoteState.getCosmetics(entityId, gameTime).forEach(cosmetic -> active.add(cosmetic.type()));
		return modifiers(active);
	}

	/** Typewriter: one more letter every 3 ticks, then the whole name for 2 s, then again. */
	public static int visibleLetters(Modifiers modifiers, float time, int length) {
		if (!modifiers.typewriter()) {
			return length;
		}
		// For a 5-letter name the cycle is 55 ticks. At tick 7 it shows 7 / 3 + 1 = 3 letters,
		// from tick 12 all 5, and at tick 55 it starts over with 1.
		float cycle = length * 3 + 40;
		return Math.min(length, (int) ((time % cycle) / 3) + 1);
	}

	public static GlyphTransform glyphTransform(EmoteType style, Modifiers m, float time, int index) {
		// Shared by the letter-wave modifiers; each letter is offset half a radian from its
		// neighbour, so the motion travels along the name.
		float phase = time * 0.25f + index * 0.5f;
		// Offsets and rotation start at 0, and scales and alpha at 1, so with no modifier the
		// letter is drawn unchanged.
		float x = 0;
		float y = 0;
		float rotation = 0;
		float scaleX = 1;
		float scaleY = 1;
		float alpha = 1;
		boolean glitch = false;
		// The cosine goes negative, mirroring the letter, and passes through 0, where the letter
		// has no width.
		if (m.flipping()) scaleX *= (float) Math.cos(time * 0.15f + index * 0.35f);
		if (m.wave()) y += sin(phase) * 2;
		// Only upward: y grows downwards, and the absolute value keeps the shift between 0 and -3
		// px.
		if (m.bounce()) y -= Math.abs(sin(phase)) * 3;
		if (m.shake()) {
			x += noise(time, index, 1) * 0.8f;
			y += noise(time, index, 2) * 0.8f;
		}
		if (m.floating()) y += sin(time * 0.08f) * 2;
		if (m.sway()) x += sin(time * 0.1f) * 2;
		// Even and odd letters move opposite ways.
		if (m.zigzag()) y += (index % 2 == 0 ? 1.5f : -1.5f) * sin(time * 0.3f);
		if (m.orbit()) {
			x += (float) Math.cos(phase) * 1.5f;
			y += sin(phase) * 1.5f;
		}
		// Each letter falls 6 px into place once every 2 s, one after another.
		if (m.drop()) y -= Math.max(0, 6 - (((time - index * 2) % 40) + 40) % 40);
		if (m.slide()) x += sin(time * 0.05f) * 4;
		// Taken modulo 2 pi so the angle stays small as time grows.
		if (m.spin()) rotation += (time * 0.2f + index * 0.4f) % (float) (Math.PI * 2);
		if (m.wobble()) rotation += sin(phase * 1.4f) * 0.25f;
		if (m.swing()) rotation += sin(time * 0.15f) * 0.3f;
		if (m.tilt()) rotation += 0.2f;
		// Up to 15% larger or smaller, once about every 21 ticks.
		if (m.pulse()) {
			float scale = 1 + sin(time * 0.3f) * 0.15f;
			scaleX *= scale;
			scaleY *= scale;
		}
		// Two short beats each second.
		if (m.heartbeat() && (time % 20 < 2 || time % 20 >= 5 && time % 20 < 7)) {
			// The beat windows are ticks 0-2 and 5-7 of every 20, each making the letter 25%
			// larger.
			scaleX *= 1.25f;
			scaleY *= 1.25f;
		}
		if (m.squash()) {
			// Width and height change in opposite directions, by up to 20%.
			float squash = sin(phase) * 0.2f;
			scaleX *= 1 + squash;
			scaleY *= 1 - squash;
		}
		// Only taller, by up to 30%.
		if (m.stretch()) scaleY *= 1 + Math.abs(sin(phase)) * 0.3f;
		if (m.ripple()) {
			// Subtracting index * 0.8 delays each letter, so the swell runs from the first letter
			// towards the last.
			float ripple = 1 + sin(time * 0.3f - index * 0.8f) * 0.15f;
			scaleX *= ripple;
			scaleY *= ripple;
		}
		// Alpha swings between 0.1 and 1.0.
		if (m.fade()) alpha *= 0.55f + 0.45f * sin(phase * 0.6f);
		// Every other 10-tick half second, alpha drops to a quarter.
		if (m.blink() && (int) (time / 10) % 2 == 1) alpha *= 0.25f;
		// About one letter in five glitches, changing every 2 ticks.
		if (m.glitch() && noise(time / 2, index, 3) > 0.6f) {
			// A glitched letter also shifts up to 1.5 px sideways, and drawName draws pink and
			// cyan copies around it.
			glitch = true;
			x += noise(time / 2, index, 4) * 1.5f;
		}
		// Alpha 1 becomes 255; stacked fade and blink can take it lower.
		return new GlyphTransform(x, y, Math.round(alpha * 255), rotation, scaleX, scaleY, glitch);
	}

	/**
	 * A whole name tag, centred on x = 0 with the name's top at y = 0: the name on a plate in its
	 * frame, all scaled by the name scale, and the icon above, left or right of the plate at the
	 * icon scale.
	 */
	public static void drawTag(Canvas canvas, Font font, String name, EmoteType style, Modifiers modifiers, float time, NametagCustomizationState.Style look, String music) {
		// Converted from thousandths, so 1250 gives 1.25; the plate and frame values below are in
		// unscaled px.
		float nameScale = look.nameScaleMillis() / 1000.0f;
		// Half the wider text line plus 2 px of padding: a 40 px name gives 22, a plate from -22
		// to 22.
		int halfWidth = (music == null ? font.width(name) : Math.max(font.width(name), font.width(music))) / 2 + 2;
		// The plate ends under the name, or under the track the player plays (Tree Music's nametag).
		int bottom = music == null ? font.lineHeight : 2 * font.lineHeight + 1;
		// The name scale applies only inside this push; the icon, drawn after the pop, multiplies
		// by nameScale itself.
		canvas.push(0, 0, 0, nameScale, nameScale);
		canvas.fill(-halfWidth, -2, halfWidth, bottom, 0x40000000);
		int frame = frameColor(look.frame(), time);
		if (frame != 0) {
			// Four 1 px bars just outside the plate: top, bottom, left and right.
			canvas.fill(-halfWidth - 1, -3, halfWidth + 1, -2, frame);
			canvas.fill(-halfWidth - 1, bottom, halfWidth + 1, bottom + 1, frame);
			canvas.fill(-halfWidth - 1, -2, -halfWidth, bottom, frame);
			canvas.fill(halfWidth, -2, halfWidth + 1, bottom, frame);
		}
		// maxWidth is the name's own width, so the whole name fits and starts at its left edge,
		// -width / 2.
		drawName(canvas, font, name, style, modifiers, time, -font.width(name) / 2, 0, font.width(name));
		if (music != null) {
			canvas.text(music, -font.width(music) / 2, font.lineHeight + 1, 0xFF9AA8C7);
		}
		canvas.pop();

		NametagCustomization.Entry icon = NametagCustomization.icon(look.icon());
		ItemStack stack = icon == null ? ItemStack.EMPTY
			: BuiltInRegistries.ITEM.getOptional(Identifier.tryParse(icon.id())).map(ItemStack::new).orElse(ItemStack.EMPTY);
		if (stack.isEmpty()) {
			return;
		}
		// 2 px from the framed plate, centred on it.
		float iconScale = look.iconScaleMillis() / 1000.0f;
		float size = 16 * iconScale;
		// The plate's half width plus the 1 px frame, scaled, plus a 2 px gap: halfWidth 22 at
		// scale 1 gives 25, so a 16 px LEFT icon starts at -41.
		float edge = (halfWidth + 1) * nameScale + 2;
		// The plate spans -2 to bottom, so its centre is at (bottom - 2) / 2, which is 3.5 for a 9
		// px line.
		float middle = (bottom - 2) / 2.0f * nameScale;
		switch (look.position()) {
			case "LEFT" -> canvas.push(-edge - size, middle - size / 2, 0, iconScale, iconScale);
			case "RIGHT" -> canvas.push(edge, middle - size / 2, 0, iconScale, iconScale);
			// For ABOVE and any other value, the icon's bottom sits 2 px above the frame's top at
			// -3 px, scaled.
			default -> canvas.push(-size / 2, -3 * nameScale - 2 - size, 0, iconScale, iconScale);
		}
		canvas.item(stack, 0, 0);
		canvas.pop();
	}

	/** The name letter by letter, from (x, y), with the style's colours and the modifiers' motion. */
	public static void drawName(Canvas canvas, Font font, String text, EmoteType style, Modifiers modifiers, float time, int x, int y, int maxWidth) {
		// Code points, so a character outside the basic plane counts as one letter.
		int[] cps = text.codePoints().toArray();
		int visibleLetters = visibleLetters(modifiers, time, cps.length);
		int drawX = x;
		for (int i = 0; i < cps.length; i++) {
			String letter = new String(Character.toChars(cps[i]));
			int letterWidth = font.width(letter);
			// A letter that would cross x + maxWidth ends the line, and the rest of the text is
			// dropped.
			if (drawX + letterWidth > x + maxWidth) {
				break;
			}
			// Hidden letters still advance x, so the visible letters keep their final positions
			// while more are revealed.
			if (i >= visibleLetters) {
				drawX += letterWidth;
				continue;
			}
			GlyphTransform transform = glyphTransform(style, modifiers, time, i);
			float letterX = drawX + letterWidth / 2f + transform.x();
			float letterY = y + transform.y();
			// The hue position uses the full length, hidden letters included, so colours don't
			// shift as letters appear.
			int color = color(style, time, i, cps.length);
			// The transform's alpha replaces the colour's alpha byte; the RGB part is kept.
			color = (transform.alpha() << 24) | (color & 0x00FFFFFF);

			// Each letter is translated to its own centre before rotating and scaling, so it turns
			// and stretches about that centre. It is then drawn at -width / 2.
			canvas.push(letterX, letterY, transform.rotation(), transform.scaleX(), transform.scaleY());
			if (style == EmoteType.NAMETAG_OUTLINE) {
				// Four dark copies one pixel around the letter form the outline, drawn first so
				// the letter covers them.
				canvas.text(letter, -letterWidth / 2 - 1, 0, 0xFF05070C);
				canvas.text(letter, -letterWidth / 2 + 1, 0, 0xFF05070C);
				canvas.text(letter, -letterWidth / 2, -1, 0xFF05070C);
				canvas.text(letter, -letterWidth / 2, 1, 0xFF05070C);
			}
			// Shadow 1 px down and to the right, under the letter. The shadow and the outline keep
			// their fixed alpha; only the main letter takes the transform's alpha.
			canvas.text(letter, -letterWidth / 2 + 1, 1, 0xAA000000);
			canvas.text(letter, -letterWidth / 2, 0, color);
			if (transform.glitch()) {
				// Pink and cyan copies on opposite diagonals, drawn over the letter.
				canvas.text(letter, -letterWidth / 2 - 1, -1, 0xAAFF3B7F);
				canvas.text(letter, -letterWidth / 2 + 1, 1, 0xAA4BE4FF);
			}
			canvas.pop();

			// Advances by the letter's unscaled width, so scaling and rotation never move the
			// following letters.
			drawX += letterWidth;
		}
	}

	/** The menu's GUI as a canvas. */
	public static Canvas gui(GuiGraphicsExtractor graphics, Font font) {
		return new Canvas() {
			@Override
			public void push(float x, float y, float rotation, float scaleX, float scaleY) {
				graphics.pose().pushMatrix();
				graphics.pose().translate(x, y);
				// The GUI pose's rotation takes radians, as Canvas does.
				if (rotation != 0) {
					graphics.pose().rotate(rotation);
				}
				graphics.pose().scale(scaleX, scaleY);
			}

			@Override
			public void pop() {
				graphics.pose().popMatrix();
			}

			@Override
			public void text(String text, int x, int y, int color) {
				graphics.text(font, text, x, y, color);
			}

			@Override
			public void fill(int x1, int y1, int x2, int y2, int color) {
				graphics.fill(x1, y1, x2, y2, color);
			}

			@Override
			public void item(ItemStack stack, int x, int y) {
				graphics.item(stack, x, y);
			}
		};
	}

	/**
	 * A name tag in the world as a canvas: the pose is already at the tag, facing the camera, one
	 * unit a px with y down. Seen through blocks unless the player sneaks, as the game's name tag.
	 */
	public static Canvas world(PoseStack poseStack, SubmitNodeCollector collector, int light, boolean seeThrough) {
		return new Canvas() {
			@Override
			public void push(float x, float y, float rotation, float scaleX, float scaleY) {
				poseStack.pushPose();
				// z stays 0 and the z scale stays 1, so the tag stays flat, facing the camera.
				poseStack.translate(x, y, 0);
				if (rotation != 0) {
					// PoseStack takes degrees here, so Canvas's radians are converted; the turn is
					// about the axis pointing out of the tag.
					poseStack.rotateDegrees(Axis.ZP, (float) Math.toDegrees(rotation));
				}
				poseStack.scale(scaleX, scaleY, 1);
			}

			@Override
			public void pop() {
				poseStack.popPose();
			}

			@Override
			public void text(String text, int x, int y, int color) {
				// The shadow flag is false; drawName draws its own shadow copy.
				collector.submitText(poseStack, x, y, Component.literal(text).getVisualOrderText(), false,
					seeThrough ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL, light, color, 0, 0);
			}

			@Override
			public void fill(int x1, int y1, int x2, int y2, int color) {
				// One quad in the text background render type, with corners in the order (x1, y1),
				// (x1, y2), (x2, y2), (x2, y1), each lit with the tag's light.
				collector.submitCustomGeometry(poseStack, RenderTypes.textBackground(), (pose, buffer) -> {
					buffer.addVertex(pose, x1, y1, 0).setColor(color).setLight(light);
					buffer.addVertex(pose, x1, y2, 0).setColor(color).setLight(light);
					buffer.addVertex(pose, x2, y2, 0).setColor(color).setLight(light);
					buffer.addVertex(pose, x2, y1, 0).setColor(color).setLight(light);
				});
			}

			@Override
			public void item(ItemStack stack, int x, int y) {
				Minecraft client = Minecraft.getInstance();
				ItemStackRenderState state = new ItemStackRenderState();
				// Resolved with the GUI display context, so the item looks as it does in an
				// inventory slot.
				client.getItemModelResolver().updateForTopItem(state, stack, ItemDisplayContext.GUI, client.level, null, 0);
				// As in a GUI slot: the model's unit cube becomes 16 px, turned back up.
				poseStack.pushPose();
				poseStack.translate(x + 8, y + 8, 0);
				poseStack.scale(16, -16, 16);
				state.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
				// The extra pushPose and popPose keep the 16x scale from reaching anything drawn
				// after the item.
				poseStack.popPose();
			}
		};
	}

	/** The frame's colour, 0 for none; the rainbow frame runs through the hues. */
	private static int frameColor(String frame, float time) {
		// Unknown ids and "none" give 0, which drawTag uses to skip the frame. The rainbow frame
		// is one colour for the whole frame, its hue moving with time.
		return switch (frame) {
			case "simple" -> 0xFFFFFFFF;
			case "gold" -> 0xFFFFAA00;
			case "leaves" -> 0xFF48B518;
			case "rainbow" -> color(EmoteType.NAMETAG_RAINBOW, time, 0, 1);
			default -> 0;
		};
	}

	/**
	 * The argument order must match the record's component order; each flag is true when its type
	 * is in the set.
	 */
	private static Modifiers modifiers(Set<EmoteType> on) {
		return new Modifiers(on.contains(EmoteType.NAMETAG_FLIPPING), on.contains(EmoteType.NAMETAG_MOD_WAVE),
			on.contains(EmoteType.NAMETAG_MOD_BOUNCE), on.contains(EmoteType.NAMETAG_MOD_SHAKE), on.contains(EmoteType.NAMETAG_MOD_FLOAT),
			on.contains(EmoteType.NAMETAG_MOD_SWAY), on.contains(EmoteType.NAMETAG_MOD_ZIGZAG), on.contains(EmoteType.NAMETAG_MOD_ORBIT),
			on.contains(EmoteType.NAMETAG_MOD_DROP), on.contains(EmoteType.NAMETAG_MOD_SLIDE), on.contains(EmoteType.NAMETAG_MOD_SPIN),
			on.contains(EmoteType.NAMETAG_MOD_WOBBLE), on.contains(EmoteType.NAMETAG_MOD_SWING), on.contains(EmoteType.NAMETAG_MOD_TILT),
			on.contains(EmoteType.NAMETAG_MOD_PULSE), on.contains(EmoteType.NAMETAG_MOD_HEARTBEAT), on.contains(EmoteType.NAMETAG_MOD_SQUASH),
			on.contains(EmoteType.NAMETAG_MOD_STRETCH), on.contains(EmoteType.NAMETAG_MOD_RIPPLE), on.contains(EmoteType.NAMETAG_MOD_FADE),
			on.contains(EmoteType.NAMETAG_MOD_BLINK), on.contains(EmoteType.NAMETAG_MOD_GLITCH), on.contains(EmoteType.NAMETAG_MOD_TYPEWRITER));
	}

	private static float sin(float value) {
		return (float) Math.sin(value);
	}

	/** Steady within a tick, in [-1, 1), different per letter and salt. */
	private static float noise(float time, int index, int salt) {
		// Math.floor(time) keeps the value constant within a tick, and the sine times a large
		// factor, minus its floor, scatters neighbouring inputs. The fraction in [0, 1) is then
		// mapped to [-1, 1).
		double value = Math.sin(Math.floor(time) * 12.9898 + index * 78.233 + salt * 37.719) * 43758.5453;
		return (float) (value - Math.floor(value)) * 2 - 1;
	}
}
