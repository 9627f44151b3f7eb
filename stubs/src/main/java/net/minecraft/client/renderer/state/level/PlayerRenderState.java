// Stand-in for Minecraft's PlayerRenderState (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
}
