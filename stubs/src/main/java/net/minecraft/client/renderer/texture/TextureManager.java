// Stand-in for Minecraft's TextureManager, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

	/** Replaces and closes a texture already registered under the id. */
	public void register(Identifier id, AbstractTexture texture) {
		AbstractTexture old = textures.put(id, texture);
		if (old != null && old != texture) {
			old.close();
		}
	}
}
