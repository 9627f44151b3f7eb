// Stand-in for Minecraft's Services holder, written from this mod's calls only; not Mojang's code.
package net.minecraft.server;

import com.mojang.authlib.minecraft.MinecraftSessionService;

public record Services(MinecraftSessionService sessionService) {
}
