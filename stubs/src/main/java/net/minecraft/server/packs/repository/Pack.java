// Stand-in for Minecraft's Pack, written from this mod's calls only; not Mojang's code.
package net.minecraft.server.packs.repository;

public record Pack(String getId, boolean isRequired) {
}
