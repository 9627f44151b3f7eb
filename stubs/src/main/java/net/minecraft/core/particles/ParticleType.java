// Stand-in for Minecraft's ParticleType: a named kind of particle, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
	private final String name;

	public ParticleType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
