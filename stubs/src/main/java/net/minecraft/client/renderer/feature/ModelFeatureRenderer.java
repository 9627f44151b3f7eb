// Stand-in for Minecraft's ModelFeatureRenderer: its crumbling overlay (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
	public record CrumblingOverlay() {
	}
}
