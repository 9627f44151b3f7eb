// Stand-in for Minecraft's RenderType: a name and a texture, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class RenderType {
	private final String name;
	private final Identifier texture;

	public RenderType(String name, Identifier texture) {
		this.name = name;
		this.texture = texture;
	}

	public GpuBufferSlice writeDynamicTransforms(Matrix4f modelView) {
		return RenderSystem.getDynamicUniforms().writeTransform(modelView, new Vector4f(1.0F, 1.0F, 1.0F, 1.0F), new Vector3f(), new Matrix4f());
	}

	@Override
	public String toString() {
		return name + "[" + texture + "]";
	}
}
