// Stand-in for Minecraft's client level, written from this mod's calls only; not Mojang's code.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
	public record Particle(ParticleOptions type, double x, double y, double z) {
	}

	private final Map<Integer, Entity> entities = new LinkedHashMap<>();
	private long gameTime;
	private long dayTime;
	private boolean raining;
	private boolean thundering;
	private final List<Particle> particles = new ArrayList<>();
	/** The stand-in world is flat ground of one plain block everywhere. */
	private final BlockState ground = new BlockState(new Block());
	private Holder<Biome> biome = new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains")), new Biome());

	@Override
	public boolean isClientSide() {
		return true;
	}

	public long getGameTime() {
		return gameTime;
	}

	/** Advances the world clock by one tick, as the host's level tick does. */
	public void tickTime() {
		gameTime++;
		dayTime++;
	}

	public long getDayTime() {
		return dayTime;
	}

	public boolean isRaining() {
		return raining;
	}

	public boolean isThundering() {
		return thundering;
	}

	public void addEntity(Entity entity) {
		entities.put(entity.getId(), entity);
	}

	public Iterable<Entity> entitiesForRendering() {
		return List.copyOf(entities.values());
	}

	public Entity getEntity(int id) {
		return entities.get(id);
	}

	public void removeEntity(int id, Entity.RemovalReason reason) {
		Entity entity = entities.remove(id);
		if (entity != null) {
			entity.remove(reason);
		}
	}

	public BlockState getBlockState(BlockPos pos) {
		// Every position gives the same block here, unlike the game, which reads the loaded chunk.
		return ground;
	}

	/** One biome everywhere, plains until set. */
	public Holder<Biome> getBiome(BlockPos pos) {
		return biome;
	}

	public void setBiome(ResourceKey<Biome> key) {
		biome = new Holder.Reference<>(key, new Biome());
	}

	public boolean noCollision(Entity entity, AABB box) {
		// Never reports a collision here; the game tests the box against blocks and entities.
		return true;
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
		// The velocity is ignored here; the game's particles start with it.
		particles.add(new Particle(type, x, y, z));
	}

	public List<Particle> particles() {
		return particles;
	}
}
