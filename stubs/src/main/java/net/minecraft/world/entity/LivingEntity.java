// Stand-in for Minecraft's LivingEntity, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
	/** Ticks left of the hurt animation: set when the entity is hurt, counted down by the game. */
	public int hurtTime;
	private float health = 20.0F;
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private InteractionHand usedHand;
	private final List<MobEffectInstance> effects = new ArrayList<>();

	public LivingEntity(Level level) {
		super(level);
	}

	public boolean isAlive() {
		return !isRemoved() && !isDeadOrDying();
	}

	public boolean isAttackable() {
		return true;
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public ItemStack getMainHandItem() {
		return getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	/** The item being used, else the main-hand item. */
	public ItemStack getActiveItem() {
		return isUsingItem() ? getUseItem() : getMainHandItem();
	}

	/**
	 * This records the hand even when that hand is empty, whereas Minecraft's startUsingItem does
	 * nothing for an empty stack.
	 */
	public void startUsingItem(InteractionHand hand) {
		usedHand = hand;
	}

	public boolean isUsingItem() {
		return usedHand != null;
	}

	public ItemStack getUseItem() {
		return usedHand == null ? ItemStack.EMPTY : getItemInHand(usedHand);
	}

	public Collection<MobEffectInstance> getActiveEffects() {
		return effects;
	}

	/**
	 * Does nothing here; Minecraft's LivingEntity stores the ticks.
	 */
	public void setInvulnerableTime(int ticks) {
	}

	public boolean isDeadOrDying() {
		return health <= 0.0F;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public void setPermanentlyInvulnerable(boolean invulnerable) {
	}

	/**
	 * These rotation setters do nothing here, while Minecraft stores the angles.
	 */
	public void setYBodyRot(float rot) {
	}

	public void setYHeadRot(float rot) {
	}
}
