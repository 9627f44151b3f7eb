// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderer (mixin target only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

public class FirstPersonHandsAndItemsRenderer {
}
