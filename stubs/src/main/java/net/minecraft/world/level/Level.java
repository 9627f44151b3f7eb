// Stand-in for Minecraft's Level (with two jukebox songs and the nine wolf variants in its registries), written from this mod's calls only; not Mojang's code.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.animal.wolf.WolfVariant;
import net.minecraft.world.entity.animal.wolf.WolfVariants;
import net.minecraft.world.item.JukeboxSong;

public class Level {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceKey.<Level>createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));
	private final RegistryAccess registryAccess = new RegistryAccess();
	/**
	 * Nothing here changes this, so every level is the overworld.
	 */
	private ResourceKey<Level> dimension = OVERWORLD;

	/** The level's data registries hold two jukebox songs and the wolf variants. */
	public Level() {
		// Only two songs are registered, whereas Minecraft's registry has one for every music
		// disc.
		Registry<JukeboxSong> songs = registryAccess.lookupOrThrow(Registries.JUKEBOX_SONG);
		songs.register(ResourceKey.create(Registries.JUKEBOX_SONG, Identifier.withDefaultNamespace("13")),
			new JukeboxSong(Holder.direct(new SoundEvent(Identifier.withDefaultNamespace("music_disc.13"))), Component.literal("C418 - 13"), 178, 1));
		songs.register(ResourceKey.create(Registries.JUKEBOX_SONG, Identifier.withDefaultNamespace("cat")),
			new JukeboxSong(Holder.direct(new SoundEvent(Identifier.withDefaultNamespace("music_disc.cat"))), Component.literal("C418 - cat"), 185, 2));
		Registry<WolfVariant> wolves = registryAccess.lookupOrThrow(Registries.WOLF_VARIANT);
		for (ResourceKey<WolfVariant> key : List.of(WolfVariants.PALE, WolfVariants.SPOTTED, WolfVariants.SNOWY, WolfVariants.BLACK, WolfVariants.ASHEN,
			WolfVariants.RUSTY, WolfVariants.WOODS, WolfVariants.CHESTNUT, WolfVariants.STRIPED)) {
			wolves.register(key, new WolfVariant(key.location().getPath()));
		}
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	/** A server's level; the client's level says true. */
	public boolean isClientSide() {
		return false;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}
}
