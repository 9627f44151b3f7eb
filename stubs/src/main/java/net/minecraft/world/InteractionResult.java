// Stand-in for Minecraft's InteractionResult, written from this mod's calls only; not Mojang's code.
package net.minecraft.world;

public interface InteractionResult {
	InteractionResult PASS = new InteractionResult() { };
	InteractionResult CONSUME = new InteractionResult() { };
}
