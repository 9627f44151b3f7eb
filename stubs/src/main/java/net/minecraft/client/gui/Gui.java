// Stand-in for Minecraft's Gui: holds the open screen and the now-playing message, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
	public static final int WIDTH = 480;
	public static final int HEIGHT = 270;
	public final Hud hud = new Hud();
	private Screen screen;
	private Component nowPlaying;

	public void setScreen(Screen next) {
		if (screen != null) {
			screen.removed();
		}
		screen = next;
		if (next != null) {
			// Every screen gets a fixed 480 by 270 here; Minecraft sizes it to the window's scaled
			// GUI.
			next.init(WIDTH, HEIGHT);
		}
	}

	/** The "now playing" overlay message, kept so a run or a test can read it. */
	public void setNowPlaying(Component message) {
		nowPlaying = message;
	}

	public Component nowPlaying() {
		return nowPlaying;
	}

	public Screen screen() {
		return screen;
	}
}
