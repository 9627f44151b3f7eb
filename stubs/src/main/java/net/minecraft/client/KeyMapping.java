// Stand-in for Minecraft's KeyMapping: a name, a default scancode and whether it is held or was clicked, written from this mod's calls only; not Mojang's code.
package net.minecraft.client;

public class KeyMapping {
	private final String name;
	private final int key;
	private boolean down;
	private int clicks;

	public KeyMapping(String name, int key, Category category) {
		this.name = name;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public int key() {
		return key;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		// A press here also counts one click; Minecraft's setDown only sets the held state.
		if (down && !this.down) {
			clicks++;
		}
		this.down = down;
	}

	public boolean consumeClick() {
		if (clicks == 0) {
			return false;
		}
		clicks--;
		return true;
	}

	public record Category(String id) {
		public static Category register(String id) {
			return new Category(id);
		}
	}
}
