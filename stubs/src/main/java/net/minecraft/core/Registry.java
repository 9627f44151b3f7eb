// Stand-in for Minecraft's Registry, written from this mod's calls only; not Mojang's code.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
	private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();

	/**
	 * A key registered twice silently replaces the earlier entry in this stub, whereas Minecraft's
	 * registry throws on a duplicate key.
	 */
	public void register(ResourceKey<T> key, T value) {
		entries.put(key, new Holder.Reference<>(key, value));
	}

	public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
		return Optional.ofNullable(entries.get(key));
	}

	public Stream<Holder.Reference<T>> listElements() {
		return entries.values().stream();
	}

	public Optional<T> getOptional(Identifier id) {
		return entries.values().stream().filter(e -> e.key().location().equals(id)).map(Holder.Reference::value).findFirst();
	}

	public Stream<T> stream() {
		return entries.values().stream().map(Holder.Reference::value);
	}

	/** The id the value is registered under, or null. */
	public Identifier getKey(T value) {
		return entries.entrySet().stream().filter(e -> e.getValue().value() == value).map(e -> e.getKey().location()).findFirst().orElse(null);
	}
}
