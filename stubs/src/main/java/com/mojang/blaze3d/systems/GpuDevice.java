// Stand-in for Mojang's GpuDevice: buffers live in memory, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
	private final CommandEncoder encoder = new CommandEncoder();

	public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
		// Ignores the label and keeps a heap copy.
		ByteBuffer copy = ByteBuffer.allocate(data.remaining());
		copy.put(data.duplicate()).flip();
		return new GpuBuffer(usage, copy);
	}

	public CommandEncoder createCommandEncoder() {
		return encoder;
	}
}
