// Stand-in for Minecraft's Item, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
	private final Identifier id;

	public Item(String path) {
		this.id = Identifier.withDefaultNamespace(path);
	}

	public Identifier id() {
		return id;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
