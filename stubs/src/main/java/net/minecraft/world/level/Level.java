// Stand-in for Minecraft's Level, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public class Level {
	private final RegistryAccess registryAccess = new RegistryAccess();

	public RegistryAccess registryAccess() {
		return registryAccess;
	}
}
