// Stand-in for Minecraft's CameraRenderState (a type in the mod's signatures only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}
