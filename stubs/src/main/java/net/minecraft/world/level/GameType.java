// Stand-in for Minecraft's GameType, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL
}
