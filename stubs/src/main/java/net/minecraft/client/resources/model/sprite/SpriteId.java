// Stand-in for Minecraft's SpriteId (an atlas and a texture in it), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record SpriteId(Identifier atlasLocation, Identifier texture) {
}
