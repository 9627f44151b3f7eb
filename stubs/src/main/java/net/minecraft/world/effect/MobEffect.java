// Stand-in for Minecraft's MobEffect, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
	private final String name;

	public MobEffect(String name) {
		this.name = name;
	}

	public Component getDisplayName() {
		// Minecraft returns a translatable description key, not a literal.
		return Component.literal(name);
	}
}
