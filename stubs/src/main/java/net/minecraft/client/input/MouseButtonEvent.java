// Stand-in for Minecraft's MouseButtonEvent (button 1 = left, 3 = right), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, boolean hasShiftDown) {
	public MouseButtonEvent(double x, double y, int button) {
		this(x, y, button, false);
	}
}
