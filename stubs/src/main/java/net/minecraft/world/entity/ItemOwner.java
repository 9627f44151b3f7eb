// Stand-in for Minecraft's ItemOwner (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

public interface ItemOwner {
}
