// Stand-in for Minecraft's ItemUseAnimation, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.item;

public enum ItemUseAnimation {
	NONE, BLOCK
}
