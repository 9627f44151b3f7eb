// Stand-in for Minecraft's ParticleTypes, written from this mod's calls only; not Mojang's code.
package net.minecraft.core.particles;

/**
 * These are plain instances that are never entered in a registry, whereas Minecraft registers each
 * particle type under its name in the built-in particle type registry.
 */
public final class ParticleTypes {
	public static final SimpleParticleType ANGRY_VILLAGER = new SimpleParticleType("angry_villager");
	public static final SimpleParticleType ASH = new SimpleParticleType("ash");
	public static final SimpleParticleType BUBBLE = new SimpleParticleType("bubble");
	public static final SimpleParticleType BUBBLE_COLUMN_UP = new SimpleParticleType("bubble_column_up");
	public static final SimpleParticleType BUBBLE_POP = new SimpleParticleType("bubble_pop");
	public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = new SimpleParticleType("campfire_cosy_smoke");
	public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = new SimpleParticleType("campfire_signal_smoke");
	public static final SimpleParticleType CHERRY_LEAVES = new SimpleParticleType("cherry_leaves");
	public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
	public static final SimpleParticleType COMPOSTER = new SimpleParticleType("composter");
	public static final SimpleParticleType COPPER_FIRE_FLAME = new SimpleParticleType("copper_fire_flame");
	public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
	public static final SimpleParticleType CURRENT_DOWN = new SimpleParticleType("current_down");
	public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType("damage_indicator");
	public static final SimpleParticleType DOLPHIN = new SimpleParticleType("dolphin");
	public static final SimpleParticleType DRIPPING_LAVA = new SimpleParticleType("dripping_lava");
	public static final SimpleParticleType DRIPPING_WATER = new SimpleParticleType("dripping_water");
	public static final SimpleParticleType DUST_PLUME = new SimpleParticleType("dust_plume");
	public static final SimpleParticleType EGG_CRACK = new SimpleParticleType("egg_crack");
	public static final SimpleParticleType ELDER_GUARDIAN = new SimpleParticleType("elder_guardian");
	public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
	public static final SimpleParticleType ENCHANT = new SimpleParticleType("enchant");
	public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
	public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");
	public static final SimpleParticleType FALLING_LAVA = new SimpleParticleType("falling_lava");
	public static final SimpleParticleType FALLING_WATER = new SimpleParticleType("falling_water");
	public static final SimpleParticleType FIREFLY = new SimpleParticleType("firefly");
	public static final SimpleParticleType FIREWORK = new SimpleParticleType("firework");
	public static final SimpleParticleType FLAME = new SimpleParticleType("flame");
	public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
	public static final SimpleParticleType GLOW_SQUID_INK = new SimpleParticleType("glow_squid_ink");
	public static final SimpleParticleType GUST = new SimpleParticleType("gust");
	public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType("happy_villager");
	public static final SimpleParticleType HEART = new SimpleParticleType("heart");
	public static final SimpleParticleType INFESTED = new SimpleParticleType("infested");
	public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
	public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
	public static final SimpleParticleType MYCELIUM = new SimpleParticleType("mycelium");
	public static final SimpleParticleType NAUTILUS = new SimpleParticleType("nautilus");
	public static final SimpleParticleType NOTE = new SimpleParticleType("note");
	public static final SimpleParticleType PALE_OAK_LEAVES = new SimpleParticleType("pale_oak_leaves");
	public static final SimpleParticleType POOF = new SimpleParticleType("poof");
	public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");
	public static final SimpleParticleType RAIN = new SimpleParticleType("rain");
	public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("reverse_portal");
	public static final SimpleParticleType SCRAPE = new SimpleParticleType("scrape");
	public static final SimpleParticleType SMALL_FLAME = new SimpleParticleType("small_flame");
	public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
	public static final SimpleParticleType SNEEZE = new SimpleParticleType("sneeze");
	public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType("snowflake");
	public static final SimpleParticleType SONIC_BOOM = new SimpleParticleType("sonic_boom");
	public static final SimpleParticleType SOUL = new SimpleParticleType("soul");
	public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType("soul_fire_flame");
	public static final SimpleParticleType SPIT = new SimpleParticleType("spit");
	public static final SimpleParticleType SPLASH = new SimpleParticleType("splash");
	public static final SimpleParticleType SPORE_BLOSSOM_AIR = new SimpleParticleType("spore_blossom_air");
	public static final SimpleParticleType SQUID_INK = new SimpleParticleType("squid_ink");
	public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType("sweep_attack");
	public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType("totem_of_undying");
	public static final SimpleParticleType UNDERWATER = new SimpleParticleType("underwater");
	public static final SimpleParticleType WAX_OFF = new SimpleParticleType("wax_off");
	public static final SimpleParticleType WAX_ON = new SimpleParticleType("wax_on");
	public static final SimpleParticleType WHITE_SMOKE = new SimpleParticleType("white_smoke");
	public static final SimpleParticleType WITCH = new SimpleParticleType("witch");
	public static final ParticleType<PowerParticleOption> DRAGON_BREATH = new ParticleType<>("dragon_breath");

	private ParticleTypes() {
	}
}
