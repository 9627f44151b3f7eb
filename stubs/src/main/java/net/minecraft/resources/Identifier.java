// Stand-in for Minecraft's Identifier (namespace:path), written from this mod's calls only; not Mojang's code.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier("minecraft", path);
	}

	/** Null unless the text is a valid [namespace:]path of lowercase a-z, 0-9 and _-./ characters. */
	public static Identifier tryParse(String text) {
		if (text == null) {
			return null;
		}
		int colon = text.indexOf(':');
		String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
		String path = text.substring(colon + 1);
		// An empty part gives null here, while Minecraft reads ":path" as minecraft:path and
		// accepts an empty path.
		if (namespace.isEmpty() || path.isEmpty() || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
			return null;
		}
		return new Identifier(namespace, path);
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
