// Stand-in for Minecraft's PowerParticleOption: a particle kind with a power, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

public record PowerParticleOption(ParticleType<PowerParticleOption> type, float power) implements ParticleOptions {
	public static PowerParticleOption create(ParticleType<PowerParticleOption> type, float power) {
		return new PowerParticleOption(type, power);
	}
}
