// Stand-in for Minecraft's WolfVariants, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public final class WolfVariants {
	public static final ResourceKey<WolfVariant> PALE = key("pale");
	public static final ResourceKey<WolfVariant> SPOTTED = key("spotted");
	public static final ResourceKey<WolfVariant> SNOWY = key("snowy");
	public static final ResourceKey<WolfVariant> BLACK = key("black");
	public static final ResourceKey<WolfVariant> ASHEN = key("ashen");
	public static final ResourceKey<WolfVariant> RUSTY = key("rusty");
	public static final ResourceKey<WolfVariant> WOODS = key("woods");
	public static final ResourceKey<WolfVariant> CHESTNUT = key("chestnut");
	public static final ResourceKey<WolfVariant> STRIPED = key("striped");

	private WolfVariants() {
	}

	private static ResourceKey<WolfVariant> key(String name) {
		return ResourceKey.create(Registries.WOLF_VARIANT, net.minecraft.resources.Identifier.withDefaultNamespace(name));
	}
}
