// Stand-in for Minecraft's DustParticleOptions: a coloured dust particle of a size, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

public class DustParticleOptions implements ParticleOptions {
	private final int color;
	private final float scale;

	public DustParticleOptions(int color, float scale) {
		this.color = color;
		// Stored unclamped here, while Minecraft clamps the scale to between 0.01 and 4.
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public String toString() {
		return "dust " + Integer.toHexString(color) + " " + scale;
	}
}
