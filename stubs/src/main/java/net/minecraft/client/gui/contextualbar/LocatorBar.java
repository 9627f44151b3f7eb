// Stand-in for Minecraft's LocatorBar (mixin target only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.contextualbar;

public class LocatorBar {
}
