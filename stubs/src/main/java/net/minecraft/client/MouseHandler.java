// Stand-in for Minecraft's MouseHandler: the window's mouse callbacks, written from this mod's calls only; not
// Mojang's code. The stand-in client hands clicks, drags and scrolls to the screens itself.
package net.minecraft.client;

import net.minecraft.client.input.MouseButtonInfo;

public class MouseHandler {
	public void onButton(long window, MouseButtonInfo button, int action) {
	}

	public void onScroll(long window, double xOffset, double yOffset) {
	}

	public void onMove(long window, double x, double y) {
	}
}
