// Stand-in for Minecraft's StreamMemberEncoder, written from this mod's calls only; not Mojang's code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
	void encode(T value, O buffer);
}
