// Stand-in for Minecraft's Slot, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
	public final int index;
	private final ItemStack item;

	public Slot(int index, ItemStack item) {
		this.index = index;
		this.item = item;
	}

	public boolean hasItem() {
		return !item.isEmpty();
	}
}
