// Stand-in for Minecraft's RenderTypes, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
	private RenderTypes() {
	}

	public static RenderType entityTranslucent(Identifier texture) {
		return new RenderType("entity_translucent", texture);
	}

	public static RenderType energySwirl(Identifier texture, float u, float v) {
		// Offsets u and v are ignored; the game scrolls by them.
		return new RenderType("energy_swirl", texture);
	}

	public static RenderType textBackground() {
		return new RenderType("text_background", null);
	}
}
