// Stand-in for Minecraft's Options, written from this mod's calls only; not Mojang's code.
package net.minecraft.client;

/**
 * Keeps just gamma and eight keys and, unlike the game's Options, reads no options file.
 */
public class Options {
	private final OptionInstance<Double> gamma = new OptionInstance<>(0.5D);
	public final KeyMapping keyUp = new KeyMapping("key.forward", 26, null);
	public final KeyMapping keyLeft = new KeyMapping("key.left", 4, null);
	public final KeyMapping keyDown = new KeyMapping("key.back", 22, null);
	public final KeyMapping keyRight = new KeyMapping("key.right", 7, null);
	public final KeyMapping keyJump = new KeyMapping("key.jump", 44, null);
	public final KeyMapping keyShift = new KeyMapping("key.sneak", 225, null);
	public final KeyMapping keyAttack = new KeyMapping("key.attack", -1, null);
	public final KeyMapping keyUse = new KeyMapping("key.use", -3, null);

	public OptionInstance<Double> gamma() {
		return gamma;
	}
}
