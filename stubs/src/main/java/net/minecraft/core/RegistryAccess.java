// Stand-in for Minecraft's RegistryAccess: holds the registries the mod looks up; each key registers itself when first asked, written from this mod's calls only; not Mojang's code.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
	private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		// An unknown key gets a new empty registry here, where Minecraft's lookupOrThrow throws.
		return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>());
	}
}
