/*
 * Poses the six vanilla humanoid model parts from hard-coded keyframe tables for the emotes that
 * have one. apply looks up the table, wraps the time into the loop and hands each non-null track
 * to pose. pose interpolates the rotation and writes it straight into the part's xRot, yRot and
 * zRot in radians. Parts are matched to tracks by position, so a table with fewer than six tracks
 * leaves the trailing parts alone.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Keyframe poses made in Blockbench for the emotes drawn with the vanilla player model. Each track
 * lists (seconds, x, y, z) keys in degrees; poses between keys are interpolated linearly, before
 * the first and after the last key the nearest key is held, and every animation loops over its
 * length. Parts without a track keep the vanilla pose.
 */
public final class BlockbenchHumanoidAnimator {
	/**
	 * Converts degrees to radians; for example, 90 degrees becomes about 1.5708.
	 */
	private static final float DEGREES = (float) Math.PI / 180.0f;

	/** Tracks in the order head, body, right arm, left arm, right leg, left leg; null = untouched. */
	private record Animation(float length, float[]... tracks) {
	}

	/**
	 * Map.of has overloads for at most ten key-value pairs, and this table already has ten, so
	 * another emote needs Map.ofEntries.
	 */
	private static final Map<EmoteType, Animation> ANIMATIONS = Map.of(
		EmoteType.ANBETEN, new Animation(2.0f,
			new float[] {0, -20, 0, 0, 1, 15, 0, 0, 2, -20, 0, 0},
			new float[] {0, 0, 0, 0, 1, 20, 0, 0, 2, 0, 0, 0},
			new float[] {0, -170, 0, 10, 1, -120, 0, 10, 2, -170, 0, 10},
			new float[] {0, -170, 0, -10, 1, -120, 0, -10, 2, -170, 0, -10}),
		EmoteType.KLATSCHEN, new Animation(0.5f, null, null,
			new float[] {0, -75, 25, 0, 0.25f, -75, -20, 0, 0.5f, -75, 25, 0},
			new float[] {0, -75, -25, 0, 0.25f, -75, 20, 0, 0.5f, -75, -25, 0}),
		EmoteType.WINKEN, new Animation(0.8f,
			new float[] {0, 0, 0, -5, 0.4f, 0, 0, 5, 0.8f, 0, 0, -5}, null,
			new float[] {0, 0, 0, 150, 0.4f, 0, 0, 120, 0.8f, 0, 0, 150}),
		EmoteType.MINI_T_POSE, new Animation(1.0f,
			new float[] {0, -10, 0, 0, 0.5f, 10, 0, 0, 1, -10, 0, 0}, null,
			new float[] {0, 0, 0, 90}, new float[] {0, 0, 0, -90},
			new float[] {0, 0, 0, 10}, new float[] {0, 0, 0, -10}),
		EmoteType.I_LOVE_CHICKENNUGGET, new Animation(1.0f,
			new float[] {0, 10, 0, 0, 0.5f, -5, 0, 0, 1, 10, 0, 0}, null,
			new float[] {0, -100, -20, 0, 0.5f, -120, -20, 0, 1, -100, -20, 0},
			new float[] {0, -30, 0, -10}),
		EmoteType.AUF_STUHL_SITZEN, new Animation(1.0f, null, null,
			new float[] {0, -20, 0, 5}, new float[] {0, -20, 0, -5},
			new float[] {0, -90, 10, 0}, new float[] {0, -90, -10, 0}),
		EmoteType.HERSTELLUNG, new Animation(0.6f,
			new float[] {0, 25, 0, 0}, null,
			new float[] {0, -60, -10, 0, 0.3f, -100, -10, 0, 0.6f, -60, -10, 0},
			new float[] {0, -50, 20, 0}),
		EmoteType.BUCH_LESEN, new Animation(3.0f,
			new float[] {0, 30, -8, 0, 1.5f, 30, 8, 0, 3, 30, -8, 0}, null,
			new float[] {0, -55, -25, 0}, new float[] {0, -55, 25, 0}),
		EmoteType.WEB_HANG, new Animation(2.0f, null, null,
			new float[] {0, 0, 0, 165}, new float[] {0, 0, 0, -165},
			new float[] {0, 10, 0, 0, 1, -10, 0, 0, 2, 10, 0, 0},
			new float[] {0, -10, 0, 0, 1, 10, 0, 0, 2, -10, 0, 0}),
		EmoteType.PIG, new Animation(0.8f,
			new float[] {0, -15, 0, 0}, null,
			new float[] {0, -70, 0, 0, 0.4f, -50, 0, 0, 0.8f, -70, 0, 0},
			new float[] {0, -50, 0, 0, 0.4f, -70, 0, 0, 0.8f, -50, 0, 0},
			new float[] {0, 20, 0, 0, 0.4f, -20, 0, 0, 0.8f, 20, 0, 0},
			new float[] {0, -20, 0, 0, 0.4f, 20, 0, 0, 0.8f, -20, 0, 0})
	);

	private BlockbenchHumanoidAnimator() {
	}

	public static void apply(ModelPart head, ModelPart body, ModelPart rightArm, ModelPart leftArm, ModelPart rightLeg, ModelPart leftLeg, EmoteType type, float seconds) {
		Animation animation = ANIMATIONS.get(type);
		// Emotes without a table return without touching any part, so the vanilla pose stays.
		if (animation == null) {
			return;
		}
		// Negative time clamps to 0 and the rest wraps, so 2.5 seconds into a 2-second animation
		// plays at 0.5.
		float time = Math.max(0.0f, seconds) % animation.length();
		ModelPart[] parts = {head, body, rightArm, leftArm, rightLeg, leftLeg};
		// Iterates over the tracks given, not over all six parts. KLATSCHEN gives four tracks, so
		// both legs keep their pose.
		for (int i = 0; i < animation.tracks().length; i++) {
			if (animation.tracks()[i] != null) {
				pose(parts[i], animation.tracks()[i], time);
			}
		}
	}

	private static void pose(ModelPart part, float[] keys, float time) {
		int next = 0;
		// Advances next to the first key at or after time, stopping at the last key. For the clap
		// right arm at 0.1 s, it stops at the key at 0.25 s.
		while (next + 4 < keys.length && keys[next] < time) {
			next += 4;
		}
		// previous is the key before next. It equals next itself at the first key, or when time
		// lies past the last key, which then holds that pose.
		int previous = next == 0 || keys[next] < time ? next : next - 4;
		// This is the linear factor between the two keys. With keys at 0 s (yaw 25) and 0.25 s
		// (yaw -20) and time 0.1, delta is 0.4 and yaw is 25 + (-45 × 0.4) = 7 degrees. A
		// single-key track always gives delta 0.
		float delta = previous == next ? 0.0f : (time - keys[previous]) / (keys[next] - keys[previous]);
		part.xRot = (keys[previous + 1] + (keys[next + 1] - keys[previous + 1]) * delta) * DEGREES;
		part.yRot = (keys[previous + 2] + (keys[next + 2] - keys[previous + 2]) * delta) * DEGREES;
		part.zRot = (keys[previous + 3] + (keys[next + 3] - keys[previous + 3]) * delta) * DEGREES;
	}
}
