// Stand-in for Minecraft's EntityType, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import java.util.function.Function;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
	private final String name;
	private final Function<Level, T> factory;

	public EntityType(String name, Function<Level, T> factory) {
		this.name = name;
		this.factory = factory;
	}

	public Component getDescription() {
		return Component.translatable("entity.minecraft." + name);
	}

	/**
	 * The spawn reason is ignored and an entity is always returned, whereas Minecraft's create can
	 * return null.
	 */
	public T create(Level level, EntitySpawnReason reason) {
		T entity = factory.apply(level);
		entity.setType(this);
		return entity;
	}
}
