// Stand-in for Minecraft's SoundEvent, written from this mod's calls only; not Mojang's code.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
