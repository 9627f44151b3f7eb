// Stand-in for Minecraft's WolfVariant, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.animal.wolf;

public record WolfVariant(String name) {
}
