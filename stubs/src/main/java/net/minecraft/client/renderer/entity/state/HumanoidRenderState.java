// Stand-in for Minecraft's HumanoidRenderState, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState {
	public int id;
	public boolean isInvisible;
}
