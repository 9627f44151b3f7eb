// Stand-in for Minecraft's RandomSource, written from this mod's calls only; not Mojang's code.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
	private final Random random = new Random();

	public static RandomSource create() {
		return new RandomSource();
	}

	public double nextDouble() {
		return random.nextDouble();
	}

	public int nextIntBetweenInclusive(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
