// Stand-in for Minecraft's StreamCodec, written from this mod's calls only; not Mojang's code.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
	V decode(B buffer);

	void encode(B buffer, V value);
}
