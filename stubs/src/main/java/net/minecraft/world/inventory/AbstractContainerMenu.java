// Stand-in for Minecraft's AbstractContainerMenu (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
