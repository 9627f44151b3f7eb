// Stand-in for Minecraft's ParticleTypes, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

public final class ParticleTypes {
	public static final ParticleOptions CRIT = new ParticleOptions("crit");
	public static final ParticleOptions HAPPY_VILLAGER = new ParticleOptions("happy_villager");

	private ParticleTypes() {
	}
}
