// Stand-in for Minecraft's Entity, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public class Entity {
	private static int nextId = 1;
	private final int id = nextId++;
	private UUID uuid = UUID.randomUUID();
	protected Level level;
	private EntityType<?> type;
	public boolean noPhysics;
	private boolean noGravity;
	private boolean silent;
	private double x;
	private double y;
	private double z;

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

	public void setNoGravity(boolean noGravity) {
		this.noGravity = noGravity;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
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
}
