// Stand-in for Minecraft's Entity, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
	private static int nextId = 1;
	private int id = nextId++;
	private UUID uuid = UUID.randomUUID();
	protected Level level;
	private EntityType<?> type;
	public boolean noPhysics;
	private final RandomSource random = RandomSource.create();
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private Vec3 deltaMovement = Vec3.ZERO;
	/** The stand-in world is flat ground everywhere. */
	private boolean onGround = true;
	private boolean removed;

	public Entity(Level level) {
		this.level = level;
	}

	public EntityType<?> getType() {
		return type;
	}

	void setType(EntityType<?> type) {
		this.type = type;
	}

	public Level level() {
		return level;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * Empty, like setSilent and the custom name setters below, so nothing is stored; Minecraft
	 * keeps each of these values in the entity's synced data.
	 */
	public void setNoGravity(boolean noGravity) {
	}

	public void setSilent(boolean silent) {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCustomName(Component name) {
	}

	public void setCustomNameVisible(boolean visible) {
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void snapTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z);
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public double distanceToSqr(Entity other) {
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public BlockPos blockPosition() {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	/** A one-block box at the entity's feet. */
	public AABB getBoundingBox() {
		return new AABB(x - 0.5, y, z - 0.5, x + 0.5, y + 1, z + 0.5);
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(double x, double y, double z) {
		this.deltaMovement = new Vec3(x, y, z);
	}

	public boolean onGround() {
		return onGround;
	}

	public RandomSource getRandom() {
		return random;
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean isSpectator() {
		return false;
	}

	public void discard() {
		remove(RemovalReason.DISCARDED);
	}

	public void remove(RemovalReason reason) {
		// The reason is dropped here, while Minecraft records it on the entity.
		removed = true;
	}

	public enum RemovalReason {
		DISCARDED
	}
}
