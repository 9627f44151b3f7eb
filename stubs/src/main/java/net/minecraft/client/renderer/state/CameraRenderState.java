// Stand-in for Minecraft's CameraRenderState: the camera's turn, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.state;

import org.joml.Quaternionf;

public class CameraRenderState {
	public final Quaternionf orientation = new Quaternionf();
}
