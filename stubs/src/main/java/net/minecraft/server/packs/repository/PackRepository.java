// Stand-in for Minecraft's resource PackRepository: the built-in pack plus file/<name> for each zip in the
// folder, found again on reload(), and the ids selected; written from this mod's calls only; not Mojang's code.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class PackRepository {
	private final Path folder;
	private final Map<String, Pack> available = new LinkedHashMap<>();
	private final List<String> selected = new ArrayList<>(List.of("vanilla"));

	public PackRepository(Path folder) {
		this.folder = folder;
		reload();
	}

	public void reload() {
		available.clear();
		available.put("vanilla", new Pack("vanilla", true));
		if (Files.isDirectory(folder)) {
			try (Stream<Path> files = Files.list(folder)) {
				files.filter(file -> file.toString().endsWith(".zip")).sorted()
					.forEach(file -> available.put("file/" + file.getFileName(), new Pack("file/" + file.getFileName(), false)));
			} catch (IOException ignored) {
			}
		}
		selected.removeIf(id -> !available.containsKey(id));
	}

	public Pack getPack(String id) {
		return available.get(id);
	}

	public Collection<Pack> getAvailablePacks() {
		return List.copyOf(available.values());
	}

	public Collection<String> getSelectedIds() {
		return List.copyOf(selected);
	}

	public boolean addPack(String id) {
		if (!available.containsKey(id) || selected.contains(id)) {
			return false;
		}
		return selected.add(id);
	}

	public boolean removePack(String id) {
		// A required pack such as vanilla is dropped here; Minecraft puts required packs back into
		// the selection after a removal.
		return selected.remove(id);
	}
}
