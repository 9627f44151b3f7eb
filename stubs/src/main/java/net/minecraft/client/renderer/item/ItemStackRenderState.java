// Stand-in for Minecraft's ItemStackRenderState (mixin target only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.item;

public class ItemStackRenderState {
}
