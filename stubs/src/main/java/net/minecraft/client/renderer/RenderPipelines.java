// Stand-in for Minecraft's RenderPipelines, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
	public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
	public static final RenderPipeline CROSSHAIR = new RenderPipeline("crosshair");

	private RenderPipelines() {
	}
}
