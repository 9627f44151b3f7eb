// Stand-in for Minecraft's PartialTickSupplier (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.world.waypoints;

public interface PartialTickSupplier {
}
