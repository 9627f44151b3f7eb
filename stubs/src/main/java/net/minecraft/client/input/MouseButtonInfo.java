// Stand-in for Minecraft's MouseButtonInfo (button 1 = left, 3 = right), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
