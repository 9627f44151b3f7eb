// Stand-in for Minecraft's GameRenderer: keeps the post effects requested for the frame, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.Identifier;

public class GameRenderer {
	private final List<Identifier> requestedPostEffects = new ArrayList<>();

	/**
	 * Empty here, unlike the game's frame extraction.
	 */
	public void extract(DeltaTracker deltaTracker, boolean renderLevel) {
	}
}
