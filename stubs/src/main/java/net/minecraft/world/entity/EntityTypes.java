// Stand-in for Minecraft's EntityTypes, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.bee.Bee;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.monster.cubemob.Slime;

public final class EntityTypes {
	public static final EntityType<Wolf> WOLF = new EntityType<>("wolf", Wolf::new);
	/**
	 * Cat, cow, pig and the other AgeableMob types here create plain AgeableMob objects, not
	 * Minecraft's own Cat, Cow or Pig classes.
	 */
	public static final EntityType<AgeableMob> CAT = new EntityType<>("cat", AgeableMob::new);
	public static final EntityType<AgeableMob> COW = new EntityType<>("cow", AgeableMob::new);
	public static final EntityType<AgeableMob> PIG = new EntityType<>("pig", AgeableMob::new);
	public static final EntityType<AgeableMob> CHICKEN = new EntityType<>("chicken", AgeableMob::new);
	public static final EntityType<Bee> BEE = new EntityType<>("bee", Bee::new);
	public static final EntityType<AgeableMob> FOX = new EntityType<>("fox", AgeableMob::new);
	public static final EntityType<AgeableMob> PANDA = new EntityType<>("panda", AgeableMob::new);
	public static final EntityType<AgeableMob> GOAT = new EntityType<>("goat", AgeableMob::new);
	public static final EntityType<AgeableMob> CAMEL = new EntityType<>("camel", AgeableMob::new);
	public static final EntityType<Rabbit> RABBIT = new EntityType<>("rabbit", Rabbit::new);
	public static final EntityType<AgeableMob> SNIFFER = new EntityType<>("sniffer", AgeableMob::new);
	public static final EntityType<Slime> SLIME = new EntityType<>("slime", Slime::new);

	private EntityTypes() {
	}
}
