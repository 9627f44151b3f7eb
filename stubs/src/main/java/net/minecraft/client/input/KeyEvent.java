// Stand-in for Minecraft's KeyEvent (SDL scancodes), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
	public KeyEvent(int key) {
		this(key, key, 0);
	}
}
