package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.awt.Color;
import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Util;

/**
 * Colours and per-letter motion of the nametag cosmetics. Time is in ticks (1/20 s); a style
 * decides each letter's colour, the modifiers move, turn, scale, fade or hide letters and stack.
 */
public final class NametagEffectRenderer {
	/** One flag per nametag modifier cosmetic, in the order EmoteType declares them. */
	public record Modifiers(boolean flipping, boolean wave, boolean bounce, boolean shake, boolean floating, boolean sway,
		boolean zigzag, boolean orbit, boolean drop, boolean slide, boolean spin, boolean wobble, boolean swing,
		boolean tilt, boolean pulse, boolean heartbeat, boolean squash, boolean stretch, boolean ripple, boolean fade,
		boolean blink, boolean glitch, boolean typewriter) {
	}

	/** Offset in px, alpha 0-255, rotation in radians about the letter's centre. */
	public record GlyphTransform(float x, float y, int alpha, float rotation, float scaleX, float scaleY, boolean glitch) {
	}

	private NametagEffectRenderer() {
	}

	/** Game time with the partial tick; wall-clock ticks while no level is loaded. */
	public static float renderTime(Minecraft client) {
		if (client.level == null) {
			return Util.getMillis() / 50.0f;
		}
		return client.level.getGameTime() + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
	}

	/** The rainbow style runs through the hues along the name; every other nametag is white. */
	public static int color(EmoteType style, float time, int index, int length) {
		if (style != EmoteType.NAMETAG_RAINBOW) {
			return 0xFFFFFFFF;
		}
		float hue = time * 0.02f + index / (float) Math.max(1, length);
		return 0xFF000000 | Color.HSBtoRGB(hue - (float) Math.floor(hue), 0.7f, 1.0f);
	}

	/** The vertical offset the emote alone gives a letter. */
	public static float wave(EmoteType emote, float time, int index) {
		return glyphTransform(emote, modifiers(EnumSet.of(emote)), time, index).y();
	}

	public static Modifiers activeModifiers(int entityId, long gameTime) {
		Set<EmoteType> active = EnumSet.noneOf(EmoteType.class);
		ClientEmoteState.getCosmetics(entityId, gameTime).forEach(cosmetic -> active.add(cosmetic.type()));
		return modifiers(active);
	}

	/** Typewriter: one more letter every 3 ticks, then the whole name for 2 s, then again. */
	public static int visibleLetters(Modifiers modifiers, float time, int length) {
		if (!modifiers.typewriter()) {
			return length;
		}
		float cycle = length * 3 + 40;
		return Math.min(length, (int) ((time % cycle) / 3) + 1);
	}

	public static GlyphTransform glyphTransform(EmoteType style, Modifiers m, float time, int index) {
		float phase = time * 0.25f + index * 0.5f;
		float x = 0;
		float y = 0;
		float rotation = 0;
		float scaleX = 1;
		float scaleY = 1;
		float alpha = 1;
		boolean glitch = false;
		if (m.flipping()) scaleX *= (float) Math.cos(time * 0.15f + index * 0.35f);
		if (m.wave()) y += sin(phase) * 2;
		if (m.bounce()) y -= Math.abs(sin(phase)) * 3;
		if (m.shake()) {
			x += noise(time, index, 1) * 0.8f;
			y += noise(time, index, 2) * 0.8f;
		}
		if (m.floating()) y += sin(time * 0.08f) * 2;
		if (m.sway()) x += sin(time * 0.1f) * 2;
		if (m.zigzag()) y += (index % 2 == 0 ? 1.5f : -1.5f) * sin(time * 0.3f);
		if (m.orbit()) {
			x += (float) Math.cos(phase) * 1.5f;
			y += sin(phase) * 1.5f;
		}
		// Each letter falls 6 px into place once every 2 s, one after another.
		if (m.drop()) y -= Math.max(0, 6 - (((time - index * 2) % 40) + 40) % 40);
		if (m.slide()) x += sin(time * 0.05f) * 4;
		if (m.spin()) rotation += (time * 0.2f + index * 0.4f) % (float) (Math.PI * 2);
		if (m.wobble()) rotation += sin(phase * 1.4f) * 0.25f;
		if (m.swing()) rotation += sin(time * 0.15f) * 0.3f;
		if (m.tilt()) rotation += 0.2f;
		if (m.pulse()) {
			float scale = 1 + sin(time * 0.3f) * 0.15f;
			scaleX *= scale;
			scaleY *= scale;
		}
		// Two short beats each second.
		if (m.heartbeat() && (time % 20 < 2 || time % 20 >= 5 && time % 20 < 7)) {
			scaleX *= 1.25f;
			scaleY *= 1.25f;
		}
		if (m.squash()) {
			float squash = sin(phase) * 0.2f;
			scaleX *= 1 + squash;
			scaleY *= 1 - squash;
		}
		if (m.stretch()) scaleY *= 1 + Math.abs(sin(phase)) * 0.3f;
		if (m.ripple()) {
			float ripple = 1 + sin(time * 0.3f - index * 0.8f) * 0.15f;
			scaleX *= ripple;
			scaleY *= ripple;
		}
		if (m.fade()) alpha *= 0.55f + 0.45f * sin(phase * 0.6f);
		if (m.blink() && (int) (time / 10) % 2 == 1) alpha *= 0.25f;
		// About one letter in five glitches, changing every 2 ticks.
		if (m.glitch() && noise(time / 2, index, 3) > 0.6f) {
			glitch = true;
			x += noise(time / 2, index, 4) * 1.5f;
		}
		return new GlyphTransform(x, y, Math.round(alpha * 255), rotation, scaleX, scaleY, glitch);
	}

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
		double value = Math.sin(Math.floor(time) * 12.9898 + index * 78.233 + salt * 37.719) * 43758.5453;
		return (float) (value - Math.floor(value)) * 2 - 1;
	}
}
