// Stand-in for Minecraft's ClientAsset, written from this mod's calls only; not Mojang's code.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
	interface Texture extends ClientAsset {
		Identifier texturePath();
	}

	record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
	}
}
