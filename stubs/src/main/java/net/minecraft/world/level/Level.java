// Stand-in for Minecraft's Level, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceKey.<Level>createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
	private final RegistryAccess registryAccess = new RegistryAccess();
	private ResourceKey<Level> dimension = OVERWORLD;

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public void setDimension(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}
}
