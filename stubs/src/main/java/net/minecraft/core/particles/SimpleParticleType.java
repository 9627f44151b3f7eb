// Stand-in for Minecraft's SimpleParticleType: a particle kind that needs no options, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
	public SimpleParticleType(String name) {
		super(name);
	}
}
