// Stand-in for Minecraft's ParticleOptions: what the level is given to add a particle, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
