// Stand-in for Minecraft's NarrationElementOutput, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
