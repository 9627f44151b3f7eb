// Stand-in for Minecraft's Mth, written from this mod's calls only; not Mojang's code.
package net.minecraft.util;

public final class Mth {
	private Mth() {
	}

	public static float sin(float value) {
		// Exact here, while Minecraft's sin reads a lookup table, so results differ slightly.
		return (float) Math.sin(value);
	}

	public static float lerp(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	public static float clamp(float value, float min, float max) {
		return value < min ? min : Math.min(value, max);
	}

	public static int floor(float value) {
		return (int) Math.floor(value);
	}

	public static int floor(double value) {
		return (int) Math.floor(value);
	}

	public static int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}
}
