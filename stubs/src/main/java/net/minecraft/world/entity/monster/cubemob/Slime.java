// Stand-in for Minecraft's Slime (its move control implements the mixin invoker, as Mixin would at run time), written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity.monster.cubemob;

import com.example.emoteselect.mixin.CubeMobMoveControlInvoker;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
	public Slime(Level level) {
		super(level);
		moveControl = new CubeMobMoveControl(this);
	}

	/**
	 * Empty, so size and health stay unchanged, unlike Minecraft's Slime.
	 */
	public void setSize(int size, boolean resetHealth) {
	}

	public static class CubeMobMoveControl extends MoveControl implements CubeMobMoveControlInvoker {
		public CubeMobMoveControl(Mob mob) {
			super(mob);
		}

		/**
		 * Both invoker methods do nothing here.
		 */
		@Override
		public void emoteselect$setDirection(float yRot, boolean aggressive) {
		}

		@Override
		public void emoteselect$setWantedMovement(double speed) {
		}
	}
}
