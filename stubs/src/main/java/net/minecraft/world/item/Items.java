// Stand-in for Minecraft's Items, written from this mod's calls only; not Mojang's code.
package net.minecraft.world.item;

public final class Items {
	/**
	 * Every item here is built with a max damage of 0, so swords, axes, the shield and the trident
	 * report isDamageableItem as false, while in Minecraft they wear out.
	 */
	public static final Item BLAZE_POWDER = new Item("blaze_powder");
	public static final Item BONE_MEAL = new Item("bone_meal");
	public static final Item CLOCK = new Item("clock");
	public static final Item COPPER_SWORD = new Item("copper_sword");
	public static final Item DIAMOND = new Item("diamond");
	public static final Item DIAMOND_AXE = new Item("diamond_axe");
	public static final Item DIAMOND_SWORD = new Item("diamond_sword");
	public static final Item EMERALD = new Item("emerald");
	public static final Item ENCHANTED_GOLDEN_APPLE = new Item("enchanted_golden_apple");
	public static final Item GOLDEN_APPLE = new Item("golden_apple");
	public static final Item GOLDEN_SWORD = new Item("golden_sword");
	public static final Item GOLD_NUGGET = new Item("gold_nugget");
	public static final Item HOPPER = new Item("hopper");
	public static final Item IRON_AXE = new Item("iron_axe");
	public static final Item IRON_SWORD = new Item("iron_sword");
	public static final Item JUKEBOX = new Item("jukebox");
	public static final Item LAPIS_LAZULI = new Item("lapis_lazuli");
	public static final Item MANGROVE_ROOTS = new Item("mangrove_roots");
	public static final Item MOSS_BLOCK = new Item("moss_block");
	public static final Item MUSIC_DISC_13 = new Item("music_disc_13");
	public static final Item MUSIC_DISC_CAT = new Item("music_disc_cat");
	public static final Item NETHERITE_AXE = new Item("netherite_axe");
	public static final Item NETHERITE_SWORD = new Item("netherite_sword");
	public static final Item NETHER_STAR = new Item("nether_star");
	public static final Item OAK_LEAVES = new Item("oak_leaves");
	public static final Item OAK_LOG = new Item("oak_log");
	public static final Item OAK_SAPLING = new Item("oak_sapling");
	public static final Item PISTON = new Item("piston");
	public static final Item REDSTONE = new Item("redstone");
	public static final Item REDSTONE_BLOCK = new Item("redstone_block");
	public static final Item REDSTONE_TORCH = new Item("redstone_torch");
	public static final Item REPEATER = new Item("repeater");
	public static final Item SHIELD = new Item("shield");
	public static final Item STICKY_PISTON = new Item("sticky_piston");
	public static final Item STONE_SWORD = new Item("stone_sword");
	public static final Item SUGAR = new Item("sugar");
	public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying");
	public static final Item TRIDENT = new Item("trident");
	public static final Item WOODEN_AXE = new Item("wooden_axe");
	public static final Item WOODEN_SWORD = new Item("wooden_sword");

	private Items() {
	}
}
