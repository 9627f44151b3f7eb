/*
 * Called once per client tick, it draws two things: per-player cosmetic particles, then arrow
 * trails. Both paths turn an EmoteType into a vanilla particle through particle(), and both use
 * count() to turn a size into a number of particles per tick. Cosmetics come from ClientEmoteState
 * at the current game time. Trail types come from the local preferences, or from another player's
 * synced appearance.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.PowerParticleOption;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.Vec3;

/**
 * Each client tick, every player with an active particle cosmetic gives off its vanilla particle
 * around them, and every arrow in flight shot by a player with an arrow trail leaves the trail's
 * particle behind it. A size (the local player's sliders, 1.0 for other players) sets how many
 * particles a tick and how far they spread around the player; the dust of the rainbow cosmetic is
 * drawn at that size.
 */
public final class CosmeticParticles {
	/** Particles a tick at size 1.0. */
	private static final int PARTICLES_PER_TICK = 2;

	/**
	 * Only static members; it is never instantiated.
	 */
	private CosmeticParticles() {
	}

	public static void tick(Minecraft client) {
		// Without a level there are no players or arrows, so both loops are skipped.
		if (client.level == null) {
			return;
		}
		long gameTime = client.level.getGameTime();
		for (AbstractClientPlayer player : client.level.players()) {
			float scale = player == client.player ? EmoteSelectPreferences.particleScale() : 1.0F;
			// Cosmetics that particle() does not map return null and are skipped, so non-particle
			// cosmetics spawn nothing here.
			for (ActiveEmote cosmetic : ClientEmoteState.getCosmetics(player.getId(), gameTime)) {
				ParticleOptions particle = particle(cosmetic.type(), scale, gameTime);
				if (particle == null) {
					continue;
				}
				RandomSource random = player.getRandom();
				// Horizontal offsets fall in [-scale/2, scale/2), while height always runs from
				// the feet to two blocks up, whatever the size. At scale 2.0 that is 4 particles
				// within one block either side. All particles start with no velocity.
				for (int i = 0; i < count(scale); i++) {
					client.level.addParticle(particle, player.getX() + (random.nextDouble() - 0.5D) * scale,
						player.getY() + random.nextDouble() * 2.0D, player.getZ() + (random.nextDouble() - 0.5D) * scale, 0.0D, 0.0D, 0.0D);
				}
			}
		}
		for (Entity entity : client.level.entitiesForRendering()) {
			// An arrow stuck in a block or on the ground no longer moves.
			if (entity instanceof AbstractArrow arrow && arrow.getOwner() instanceof Player owner && arrow.getDeltaMovement().lengthSqr() > 0.0D) {
				// An arrow whose owner is missing, or is not a Player, fails the instanceof test
				// and gets no trail.
				trail(client, arrow, owner, gameTime);
			}
		}
	}

	/** Other players' trails come from their appearance, as their pets do. */
	private static void trail(Minecraft client, AbstractArrow arrow, Player owner, long gameTime) {
		boolean local = owner == client.player;
		// The remote trail id goes through EmoteType.byId. Any result that particle() maps to
		// null, including null itself, makes the method return before spawning.
		EmoteType trail = local ? EmoteSelectPreferences.arrowTrailParticle()
			: EmoteType.byId(TreeNetworkManager.instance().appearance(owner.getUUID()).arrowtrail());
		// The size also reaches particle(), where it sets the rainbow dust size.
		float scale = local ? EmoteSelectPreferences.arrowTrailScale() : 1.0F;
		ParticleOptions particle = particle(trail, scale, gameTime);
		if (particle == null) {
			return;
		}
		int count = count(scale);
		Vec3 motion = arrow.getDeltaMovement();
		// Spread back along the way the arrow came this tick.
		for (int i = 0; i < count; i++) {
			// back runs from 0 up to just under 1. With count 2, one particle sits at the arrow
			// and one halfway back along this tick's motion.
			double back = (double) i / count;
			client.level.addParticle(particle, arrow.getX() - motion.x * back, arrow.getY() - motion.y * back, arrow.getZ() - motion.z * back, 0.0D, 0.0D, 0.0D);
		}
	}

	private static int count(float scale) {
		// The rounded count is floored at 1, so any size still gives one particle. Scale 0.2
		// rounds 0.4 to 0 and becomes 1; 1.0 gives 2; 1.3 rounds 2.6 to 3.
		return Math.max(1, Math.round(PARTICLES_PER_TICK * scale));
	}

	/** The vanilla particle of a particle cosmetic; null for none or any other type. */
	private static ParticleOptions particle(EmoteType emote, float scale, long gameTime) {
		// Both the local and the remote trail can be null, so null is checked first.
		if (emote == null) {
			return null;
		}
		// Only the rainbow dust reads scale and gameTime. At game time 30, 30 % 60 / 60 gives hue
		// 0.5 at full saturation and brightness, and scale becomes the dust size. Case names do
		// not always match the particle they give, so go by the right-hand side.
		return switch (emote) {
			case PARTICLE_ANGRY -> ParticleTypes.ANGRY_VILLAGER;
			case PARTICLE_ASH -> ParticleTypes.ASH;
			case PARTICLE_BUBBLE -> ParticleTypes.BUBBLE;
			case PARTICLE_BUBBLE_COLUMN -> ParticleTypes.BUBBLE_COLUMN_UP;
			case PARTICLE_BUBBLE_POP -> ParticleTypes.BUBBLE_POP;
			case PARTICLE_CAMPFIRE -> ParticleTypes.CAMPFIRE_COSY_SMOKE;
			case PARTICLE_CHARGED_CREEPER -> ParticleTypes.ELECTRIC_SPARK;
			case PARTICLE_CHERRY_LEAVES -> ParticleTypes.CHERRY_LEAVES;
			case PARTICLE_CLOUD -> ParticleTypes.CLOUD;
			case PARTICLE_COMPOSTER -> ParticleTypes.COMPOSTER;
			case PARTICLE_COPPER_FLAME -> ParticleTypes.COPPER_FIRE_FLAME;
			case PARTICLE_CRIT -> ParticleTypes.CRIT;
			case PARTICLE_CURRENT_DOWN -> ParticleTypes.CURRENT_DOWN;
			case PARTICLE_DAMAGE -> ParticleTypes.DAMAGE_INDICATOR;
			case PARTICLE_DOLPHIN -> ParticleTypes.DOLPHIN;
			// The power is fixed at 1.0 and does not follow the size.
			case PARTICLE_DRAGON -> PowerParticleOption.create(ParticleTypes.DRAGON_BREATH, 1.0F);
			case PARTICLE_DRIPPING_LAVA -> ParticleTypes.DRIPPING_LAVA;
			case PARTICLE_DRIPPING_WATER -> ParticleTypes.DRIPPING_WATER;
			case PARTICLE_DUST_PLUME -> ParticleTypes.DUST_PLUME;
			case PARTICLE_EGG_CRACK -> ParticleTypes.EGG_CRACK;
			case PARTICLE_ELDER_GUARDIAN -> ParticleTypes.ELDER_GUARDIAN;
			case PARTICLE_ENCHANT -> ParticleTypes.ENCHANT;
			case PARTICLE_END_ROD -> ParticleTypes.END_ROD;
			case PARTICLE_EXPLOSION -> ParticleTypes.EXPLOSION;
			case PARTICLE_FALLING_LAVA -> ParticleTypes.FALLING_LAVA;
			case PARTICLE_FALLING_WATER -> ParticleTypes.FALLING_WATER;
			case PARTICLE_FIRE -> ParticleTypes.FLAME;
			case PARTICLE_FIREFLY -> ParticleTypes.FIREFLY;
			case PARTICLE_FIREWORK -> ParticleTypes.FIREWORK;
			case PARTICLE_GLOW -> ParticleTypes.GLOW;
			case PARTICLE_GLOW_SQUID_INK -> ParticleTypes.GLOW_SQUID_INK;
			case PARTICLE_GUST -> ParticleTypes.GUST;
			case PARTICLE_HEART -> ParticleTypes.HEART;
			case PARTICLE_INFESTED -> ParticleTypes.INFESTED;
			case PARTICLE_LARGE_SMOKE -> ParticleTypes.LARGE_SMOKE;
			case PARTICLE_LAVA -> ParticleTypes.LAVA;
			case PARTICLE_LEAVES -> ParticleTypes.PALE_OAK_LEAVES;
			case PARTICLE_MYCE -> ParticleTypes.MYCELIUM;
			case PARTICLE_NAUTILUS -> ParticleTypes.NAUTILUS;
			case PARTICLE_NOTE -> ParticleTypes.NOTE;
			case PARTICLE_POOF -> ParticleTypes.POOF;
			case PARTICLE_PORTAL -> ParticleTypes.PORTAL;
			case PARTICLE_RAIN -> ParticleTypes.RAIN;
			// The colour runs through the rainbow once every three seconds.
			case PARTICLE_RAINBOW_DUST -> new DustParticleOptions(Color.HSBtoRGB(gameTime % 60L / 60.0F, 1.0F, 1.0F), scale);
			case PARTICLE_REVERSE_PORTAL -> ParticleTypes.REVERSE_PORTAL;
			case PARTICLE_SCRAPE -> ParticleTypes.SCRAPE;
			case PARTICLE_SIGNAL_SMOKE -> ParticleTypes.CAMPFIRE_SIGNAL_SMOKE;
			case PARTICLE_SMALL_FLAME -> ParticleTypes.SMALL_FLAME;
			case PARTICLE_SMOKE -> ParticleTypes.SMOKE;
			case PARTICLE_SNEEZE -> ParticleTypes.SNEEZE;
			case PARTICLE_SNOWFLAKE -> ParticleTypes.SNOWFLAKE;
			case PARTICLE_SONIC_BOOM -> ParticleTypes.SONIC_BOOM;
			case PARTICLE_SOUL -> ParticleTypes.SOUL;
			case PARTICLE_SOUL_FIRE -> ParticleTypes.SOUL_FIRE_FLAME;
			case PARTICLE_SPIT -> ParticleTypes.SPIT;
			case PARTICLE_SPLASH -> ParticleTypes.SPLASH;
			case PARTICLE_SPORE -> ParticleTypes.SPORE_BLOSSOM_AIR;
			case PARTICLE_SQUID_INK -> ParticleTypes.SQUID_INK;
			case PARTICLE_SWEEP -> ParticleTypes.SWEEP_ATTACK;
			case PARTICLE_TOTEM -> ParticleTypes.TOTEM_OF_UNDYING;
			case PARTICLE_UNDERWATER -> ParticleTypes.UNDERWATER;
			case PARTICLE_WAX_OFF -> ParticleTypes.WAX_OFF;
			case PARTICLE_WAX_ON -> ParticleTypes.WAX_ON;
			case PARTICLE_WHITE_SMOKE -> ParticleTypes.WHITE_SMOKE;
			case PARTICLE_WITCH -> ParticleTypes.WITCH;
			// Every other EmoteType gives no particle.
			default -> null;
		};
	}
}
