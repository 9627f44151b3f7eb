// Stand-in for Minecraft's ContainerInput, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.inventory;

public enum ContainerInput {
	PICKUP, QUICK_MOVE, PICKUP_ALL
}
