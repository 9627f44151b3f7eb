// Stand-in for Minecraft's Font: a fixed 6 px per character and 9 px lines, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
	public enum DisplayMode {
		NORMAL, SEE_THROUGH
	}

	public final int lineHeight = 9;

	public int width(String text) {
		return text == null ? 0 : text.length() * 6;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	public String plainSubstrByWidth(String text, int width) {
		return text.substring(0, Math.max(0, Math.min(text.length(), width / 6)));
	}
}
