// Stand-in for Minecraft's client level, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	public record Particle(ParticleOptions type, double x, double y, double z) {
	}

	private final Map<Integer, Entity> entities = new LinkedHashMap<>();
	private long gameTime;
	private final List<Particle> particles = new ArrayList<>();

	public long getGameTime() {
		return gameTime;
	}

	/** Advances the world clock by one tick, as the host's level tick does. */
	public void tickTime() {
		gameTime++;
	}

	public void addEntity(Entity entity) {
		entities.put(entity.getId(), entity);
	}

	public Entity getEntity(int id) {
		return entities.get(id);
	}

	public List<AbstractClientPlayer> players() {
		List<AbstractClientPlayer> players = new ArrayList<>();
		for (Entity entity : entities.values()) {
			if (entity instanceof AbstractClientPlayer player) {
				players.add(player);
			}
		}
		return players;
	}

	/** Keeps the particles added, so a run or a test can see them; they never move or expire. */
	public void addParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
		particles.add(new Particle(type, x, y, z));
	}

	public List<Particle> particles() {
		return particles;
	}
}
