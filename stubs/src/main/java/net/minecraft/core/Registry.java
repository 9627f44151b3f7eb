// Stand-in for Minecraft's Registry, written from this mod's calls only; not Mojang's code.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
	private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new HashMap<>();

	public void register(ResourceKey<T> key, T value) {
		entries.put(key, new Holder.Reference<>(value));
	}

	public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
		return Optional.ofNullable(entries.get(key));
	}
}
