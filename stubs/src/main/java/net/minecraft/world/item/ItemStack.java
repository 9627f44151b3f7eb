// Stand-in for Minecraft's ItemStack, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;

public class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null);
	private final Item item;
	private final int count;
	private int damage;

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public boolean isDamageableItem() {
		return !isEmpty() && item.maxDamage() > 0;
	}

	public int getMaxDamage() {
		return isEmpty() ? 0 : item.maxDamage();
	}

	public int getDamageValue() {
		return damage;
	}

	public void setDamageValue(int damage) {
		// The value is not clamped here, whereas Minecraft keeps it between 0 and the max.
		this.damage = damage;
	}

	/** The item's path as its name, e.g. "diamond_sword". */
	public Component getHoverName() {
		return Component.literal(isEmpty() ? "air" : item.id().getPath());
	}

	/** Stand-in stacks carry no data components. */
	public <T> T get(DataComponentType<T> type) {
		return null;
	}

	public Item getItem() {
		return item;
	}

	public boolean isEmpty() {
		// Empty only for a null item; Minecraft's stacks are also empty at count zero.
		return item == null;
	}

	public boolean is(Item other) {
		return item == other;
	}
}
