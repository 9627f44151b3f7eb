// Stand-in for Minecraft's ServerAddress, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
}
