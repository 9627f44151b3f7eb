// Stand-in for Minecraft's SubmitNodeCollector (a type only here), written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
