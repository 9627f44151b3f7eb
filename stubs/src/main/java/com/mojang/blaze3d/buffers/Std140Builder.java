// Stand-in for Mojang's Std140Builder: floats packed one after another, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.lwjgl.system.MemoryStack;

public class Std140Builder {
	private final ByteBuffer buffer;

	private Std140Builder(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public static Std140Builder onStack(MemoryStack stack, int size) {
		// Ignores the MemoryStack and allocates on the heap, where the real builder allocates on
		// the stack.
		return new Std140Builder(ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()));
	}

	public Std140Builder putFloat(float value) {
		buffer.putFloat(value);
		return this;
	}

	public ByteBuffer get() {
		return buffer.flip();
	}
}
