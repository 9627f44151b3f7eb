// Stand-in for Mojang's GpuBuffer: its usage bits and contents kept in memory, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer {
	private final int usage;
	private final ByteBuffer data;

	public GpuBuffer(int usage, ByteBuffer data) {
		this.usage = usage;
		this.data = data;
	}

	public int usage() {
		return usage;
	}

	public ByteBuffer data() {
		return data;
	}

	public GpuBufferSlice slice() {
		return new GpuBufferSlice(this, 0, data.capacity());
	}
}
