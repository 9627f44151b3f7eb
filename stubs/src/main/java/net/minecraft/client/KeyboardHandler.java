// Stand-in for Minecraft's KeyboardHandler: the clipboard is a field, written from this mod's calls only; not Mojang's code.
package net.minecraft.client;

public class KeyboardHandler {
	private String clipboard = "";

	public void setClipboard(String text) {
		clipboard = text;
	}

	public String getClipboard() {
		return clipboard;
	}
}
