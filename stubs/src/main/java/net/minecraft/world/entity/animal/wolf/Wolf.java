// Stand-in for Minecraft's Wolf (the mixin invoker is implemented here, as Mixin would at run time), written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.animal.wolf;

import com.example.emoteselect.mixin.WolfVariantInvoker;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

public class Wolf extends AgeableMob implements WolfVariantInvoker {
	/**
	 * Null until set, while Minecraft's Wolf always has a variant.
	 */
	private Holder<WolfVariant> variant;

	public Wolf(Level level) {
		super(level);
	}

	public Holder<WolfVariant> getVariant() {
		return variant;
	}

	@Override
	public void emoteselect$setVariant(Holder<WolfVariant> variant) {
		this.variant = variant;
	}
}
