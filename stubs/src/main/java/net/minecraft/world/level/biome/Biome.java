// Stand-in for Minecraft's Biome: only its registry key is read, through the level's holder; written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level.biome;

public class Biome {
}
