// Stand-in for Minecraft's Packet (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
