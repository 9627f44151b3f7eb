// Stand-in for Minecraft's EntitySpawnReason, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
	COMMAND
}
