// Stand-in for Fabric Loader's FabricLoader, written from this mod's calls only; not Fabric's code.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return Minecraft.getInstance().gameDirectory.toPath();
	}

	/** This mod, plus the ids listed in the system property standin.mods (comma-separated). */
	public boolean isModLoaded(String id) {
		return id.equals("emoteselect") || List.of(System.getProperty("standin.mods", "").split(",")).contains(id);
	}

	/** Loaded mods are named by their id, the game itself "Minecraft". */
	public Optional<ModContainer> getModContainer(String id) {
		String name = id.equals("minecraft") ? "Minecraft" : id;
		return id.equals("minecraft") || isModLoaded(id) ? Optional.of(() -> () -> name) : Optional.empty();
	}

	public Path getConfigDir() {
		return getGameDir().resolve("config");
	}
}
