// Stand-in for Minecraft's ItemStack, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.item;

public class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null);
	private final Item item;

	public ItemStack(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	public boolean isEmpty() {
		return item == null;
	}

	public boolean is(Item other) {
		return item == other;
	}
}
