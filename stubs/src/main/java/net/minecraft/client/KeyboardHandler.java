// Stand-in for Minecraft's KeyboardHandler: the clipboard is a field, and the window's key callback, written from
// this mod's calls only; not Mojang's code. The stand-in client hands keys to the screens and key mappings itself.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
	private String clipboard = "";

	public void setClipboard(String text) {
		clipboard = text;
	}

	public String getClipboard() {
		return clipboard;
	}

	public void keyPress(long window, int action, KeyEvent event) {
	}
}
