// Stand-in for Minecraft's AvatarRenderState, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class AvatarRenderState extends HumanoidRenderState {
	/** The name shown over the player, or null for none. */
	public Component nameTag;
	/** Where the name tag sits, relative to the player. */
	public Vec3 nameTagAttachment;
	public int lightCoords;
	public boolean isDiscrete;
}
