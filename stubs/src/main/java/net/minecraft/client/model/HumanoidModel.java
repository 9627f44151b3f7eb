// Stand-in for Minecraft's HumanoidModel: six parts at their default pivots; setupAnim resets them to the
// standing pose, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<S extends HumanoidRenderState> extends Model<S> {
	public final ModelPart head = new ModelPart(0.0F, 0.0F, 0.0F);
	public final ModelPart body = new ModelPart(0.0F, 0.0F, 0.0F);
	public final ModelPart rightArm = new ModelPart(-5.0F, 2.0F, 0.0F);
	public final ModelPart leftArm = new ModelPart(5.0F, 2.0F, 0.0F);
	public final ModelPart rightLeg = new ModelPart(-1.9F, 12.0F, 0.0F);
	public final ModelPart leftLeg = new ModelPart(1.9F, 12.0F, 0.0F);

	public void setupAnim(S state) {
		// The state is ignored, so no walking, swinging or crouching pose is applied, unlike
		// Minecraft.
		for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm, rightLeg, leftLeg}) {
			part.xRot = 0.0F;
			part.yRot = 0.0F;
			part.zRot = 0.0F;
		}
	}
}
