// Stand-in for Minecraft's GuiEventListener (a type in the mod's signatures only), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
