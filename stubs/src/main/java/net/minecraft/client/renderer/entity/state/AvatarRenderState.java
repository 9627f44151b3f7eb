// Stand-in for Minecraft's AvatarRenderState, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
}
