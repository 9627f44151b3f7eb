// Stand-in for Minecraft's DataComponents, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.component;

import net.minecraft.world.item.component.AttackRange;

public final class DataComponents {
	public static final DataComponentType<AttackRange> ATTACK_RANGE = new DataComponentType<>("attack_range");

	private DataComponents() {
	}
}
