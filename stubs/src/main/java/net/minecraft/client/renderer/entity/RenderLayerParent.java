// Stand-in for Minecraft's RenderLayerParent, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.entity;

public interface RenderLayerParent<S, M> {
	M getModel();
}
