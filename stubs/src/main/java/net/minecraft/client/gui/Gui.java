// Stand-in for Minecraft's Gui: holds the open screen, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 270;
	public final Hud hud = new Hud();
	private Screen screen;

	public void setScreen(Screen next) {
		if (screen != null) {
			screen.removed();
		}
		screen = next;
		if (next != null) {
			next.init(WIDTH, HEIGHT);
		}
	}

	public Screen screen() {
		return screen;
	}
}
