// Stand-in for Minecraft's StatType, written from this mod's calls only; not Mojang's code.
package net.minecraft.stats;

public class StatType<T> {
	public Stat<T> get(T value) {
		return new Stat<>(this, value);
	}
}
