// Stand-in for Minecraft's ParticleOptions: names a particle type, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

public record ParticleOptions(String name) {
}
