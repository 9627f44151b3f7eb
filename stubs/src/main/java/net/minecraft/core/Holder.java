// Stand-in for Minecraft's Holder, written from this mod's calls only; not Mojang's code.
package net.minecraft.core;

public interface Holder<T> {
	T value();

	record Reference<T>(T value) implements Holder<T> {
	}
}
