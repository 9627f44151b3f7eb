// Stand-in for Mojang's GpuBufferSlice, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
}
