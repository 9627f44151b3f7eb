// Stand-in for Minecraft's Item, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
	private final Identifier id;
	private final int maxDamage;

	public Item(String path) {
		this(path, 0);
	}

	/** An item that wears out after maxDamage uses (0: not damageable). */
	public Item(String path, int maxDamage) {
		this.id = Identifier.withDefaultNamespace(path);
		this.maxDamage = maxDamage;
	}

	public int maxDamage() {
		return maxDamage;
	}

	public Identifier id() {
		return id;
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
