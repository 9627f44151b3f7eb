// Stand-in for Fabric API's KeyBindingHelper: keeps the registered key mappings for the stand-in client, written from this mod's calls only; not Fabric's code.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
	public static final List<KeyMapping> REGISTERED = new ArrayList<>();

	private KeyBindingHelper() {
	}

	public static KeyMapping registerKeyBinding(KeyMapping mapping) {
		// Has no duplicate check, unlike Fabric.
		REGISTERED.add(mapping);
		return mapping;
	}
}
