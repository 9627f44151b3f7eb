// Stand-in for Minecraft's Rabbit (the mixin invoker is implemented here, as Mixin would at run time), written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.animal.rabbit;

import com.example.emoteselect.mixin.RabbitVariantInvoker;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.level.Level;

public class Rabbit extends AgeableMob implements RabbitVariantInvoker {
	private Variant variant = Variant.BROWN;

	public Rabbit(Level level) {
		super(level);
	}

	public Variant getVariant() {
		return variant;
	}

	@Override
	public void emoteselect$setVariant(Variant variant) {
		this.variant = variant;
	}

	public enum Variant {
		BROWN, WHITE, BLACK, WHITE_SPLOTCHED, GOLD, SALT, EVIL
	}
}
