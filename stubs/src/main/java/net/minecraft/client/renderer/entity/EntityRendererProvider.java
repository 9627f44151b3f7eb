// Stand-in for Minecraft's EntityRendererProvider (its Context is passed to layer registration), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
	final class Context {
	}
}
