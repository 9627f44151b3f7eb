// Stand-in for Minecraft's Mob, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
	private boolean noAi;
	private final PathNavigation navigation = new PathNavigation(this);
	protected MoveControl moveControl = new MoveControl(this);
	private final LookControl lookControl = new LookControl(this);
	private final JumpControl jumpControl = new JumpControl(this);

	public Mob(Level level) {
		super(level);
	}

	/**
	 * The flag is only stored and nothing here reads it, whereas Minecraft's Mob stops running its
	 * AI while it is set.
	 */
	public void setNoAi(boolean noAi) {
		this.noAi = noAi;
	}

	public PathNavigation getNavigation() {
		return navigation;
	}

	public MoveControl getMoveControl() {
		return moveControl;
	}

	public LookControl getLookControl() {
		return lookControl;
	}

	public JumpControl getJumpControl() {
		return jumpControl;
	}

	public int getMaxHeadXRot() {
		return 40;
	}
}
