// Stand-in for Minecraft's PathType, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level.pathfinder;

public enum PathType {
	WALKABLE,
	BLOCKED
}
