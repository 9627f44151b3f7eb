// Stand-in for Minecraft's DynamicUniforms: each transform written becomes a small in-memory buffer, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class DynamicUniforms {
	public GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset, Matrix4f textureMatrix) {
		// Packed into a heap buffer here, unlike the game, which writes into GPU memory.
		ByteBuffer data = ByteBuffer.allocate(160).order(ByteOrder.nativeOrder());
		modelView.get(0, data);
		colorModulator.get(64, data);
		modelOffset.get(80, data);
		textureMatrix.get(96, data);
		return new GpuBuffer(0, data).slice();
	}
}
