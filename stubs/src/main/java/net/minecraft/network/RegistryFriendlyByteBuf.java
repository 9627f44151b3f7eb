// Stand-in for Minecraft's RegistryFriendlyByteBuf, written from this mod's calls only; not Mojang's code.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
