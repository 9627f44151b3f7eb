// Stand-in for Minecraft's TextureAtlasSprite: the sprite found for a SpriteId, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.texture;

import net.minecraft.client.resources.model.sprite.SpriteId;

public record TextureAtlasSprite(SpriteId id) {
}
