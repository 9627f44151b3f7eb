// Stand-in for Minecraft's PostPass: a post-effect pass with its custom uniform buffers, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class PostPass {
	private final Map<String, GpuBuffer> customUniforms = new HashMap<>();

	/**
	 * Empty here; the game adds this pass's render step to the frame graph.
	 */
	public void addToFrame(FrameGraphBuilder frameGraphBuilder, Map<Identifier, ResourceHandle<RenderTarget>> targets, GpuBufferSlice projectionMatrix) {
	}
}
