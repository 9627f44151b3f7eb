// Stand-in for Minecraft's StreamDecoder, written from this mod's calls only; not Mojang's code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
	T decode(I buffer);
}
