// Stand-in for Minecraft's BuiltInRegistries: the item registry holds every item of the Items stand-in, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
	public static final Registry<Item> ITEM = new Registry<>();

	static {
		ResourceKey<Registry<Item>> key = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("item"));
		for (Field field : Items.class.getFields()) {
			try {
				Item item = (Item) field.get(null);
				ITEM.register(ResourceKey.create(key, item.id()), item);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private BuiltInRegistries() {
	}
}
