// Stand-in for Mojang's RenderSystem, written from this mod's calls only; not Mojang's code.
package com.mojang.blaze3d.systems;

import net.minecraft.client.renderer.DynamicUniforms;

public final class RenderSystem {
	private static final GpuDevice DEVICE = new GpuDevice();
	private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();

	private RenderSystem() {
	}

	public static GpuDevice getDevice() {
		return DEVICE;
	}

	public static DynamicUniforms getDynamicUniforms() {
		return DYNAMIC_UNIFORMS;
	}
}
