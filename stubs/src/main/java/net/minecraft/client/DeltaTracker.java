// Stand-in for Minecraft's DeltaTracker, written from this mod's calls only; not Mojang's code.
package net.minecraft.client;

public interface DeltaTracker {
	DeltaTracker ONE = partial -> 1.0F;

	float getGameTimeDeltaPartialTick(boolean runsNormally);
}
