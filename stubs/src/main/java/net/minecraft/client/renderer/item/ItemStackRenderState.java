// Stand-in for Minecraft's ItemStackRenderState: it holds the stack the resolver filled in, and each submission is kept
// in PASSES (stack and pose) so a run or a test can see which item was drawn where, written from this mod's calls only;
// not Mojang's code.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class ItemStackRenderState {
	public record Pass(ItemStack stack, Matrix4f pose) {
	}

	public static final List<Pass> PASSES = new ArrayList<>();

	ItemStack stack = ItemStack.EMPTY;

	/** Submits the item's layers; here the submission is only kept. */
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int color) {
		PASSES.add(new Pass(stack, new Matrix4f(poseStack.last().pose())));
	}
}
