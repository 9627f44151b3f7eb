// Stand-in for Mojang's CommandEncoder: writes go straight into the in-memory buffer, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;

public class CommandEncoder {
	public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
		slice.buffer().data().duplicate().position(slice.offset()).put(data.duplicate());
	}
}
