// Stand-in for Minecraft's ModelPart: its pose only, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.model.geom;

public class ModelPart {
	public float x;
	public float y;
	public float z;
	public float xRot;
	public float yRot;
	public float zRot;

	public ModelPart(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
