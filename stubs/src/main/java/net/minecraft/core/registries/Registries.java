// Stand-in for Minecraft's Registries, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.wolf.WolfVariant;

public final class Registries {
	public static final ResourceKey<Registry<WolfVariant>> WOLF_VARIANT = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("wolf_variant"));

	private Registries() {
	}
}
