// Stand-in for Minecraft's Util, written from this mod's calls only; not Mojang's code.
package net.minecraft.util;

public final class Util {
	private Util() {
	}

	public static long getMillis() {
		return System.nanoTime() / 1_000_000L;
	}
}
