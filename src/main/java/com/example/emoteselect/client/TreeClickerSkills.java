/*
 * Defines a 30-skill upgrade tree in five branches of six and answers client-side questions about
 * it: whether a skill can take another level, how many points a branch holds, and which icon and
 * translated texts to show. Callers keep progress as an int array indexed by skill ordinal and
 * pass it to invested and available, which only read it. Icons are built once, at class load.
 */
package com.example.emoteselect.client;

import net.minecraft.world.item.ItemStack;

/**
 * Arbre de skills en 5 branches, indexées par {@link Skill#ordinal()}.
 * Une skill a un niveau max ; verrouillée tant que le PRÉREQUIS n'est pas au rang requis.
 */
final class TreeClickerSkills {
    enum Branch { POWER, SPEED, AUTO, LUCK, NATURE }

    /** Par branche, atteindre le rang requis ({@link #requiredLevel}) du prérequis débloque la skill. */
    enum Skill {
        /**
         * Declaration order matters: each branch fills six consecutive ordinals with its end skill
         * last, endSkill tests ordinal() % 6 == 5, and levels arrays and ICONS are indexed by
         * ordinal, so inserting or reordering constants changes all of these.
         */
        STRONG_CLICK(Branch.POWER, 5),
        DOUBLE_STRIKE(Branch.POWER, 5, STRONG_CLICK, 2),
        CRITICAL_CLICK(Branch.POWER, 5, DOUBLE_STRIKE, 2),
        LUMBERJACK(Branch.POWER, 5, STRONG_CLICK, 3),
        POWER_HIT(Branch.POWER, 3, CRITICAL_CLICK, 3),
        /**
         * Ordinal 5, max level 1 and a prerequisite, so endSkill() is true and each level costs 3;
         * LIGHTNING_MODE, TREE_FACTORY and FORTUNE_MASTER match the same way, while TREE_POWER at
         * ordinal 29 costs 5.
         */
        TITAN_STRIKE(Branch.POWER, 1, POWER_HIT, 3),

        COMBO(Branch.SPEED, 5),
        COMBO_TIME(Branch.SPEED, 5, COMBO, 2),
        LIGHTNING_CLICK(Branch.SPEED, 5, COMBO, 2),
        HASTE(Branch.SPEED, 3, COMBO_TIME, 2),
        OVERDRIVE(Branch.SPEED, 3, LIGHTNING_CLICK, 3),
        LIGHTNING_MODE(Branch.SPEED, 1, OVERDRIVE, 3),

        AUTO_CLICKER_I(Branch.AUTO, 5),
        AUTO_CLICKER_II(Branch.AUTO, 5, AUTO_CLICKER_I, 3),
        AUTO_CLICKER_III(Branch.AUTO, 5, AUTO_CLICKER_II, 3),
        AUTO_CRIT(Branch.AUTO, 5, AUTO_CLICKER_II, 2),
        OFFLINE_PRODUCTION(Branch.AUTO, 5, AUTO_CLICKER_III, 2),
        TREE_FACTORY(Branch.AUTO, 1, AUTO_CLICKER_III, 5),

        LUCKY_CLICK(Branch.LUCK, 5),
        GOLDEN_LEAF(Branch.LUCK, 5, LUCKY_CLICK, 2),
        GOLDEN_TREE(Branch.LUCK, 3, GOLDEN_LEAF, 2),
        JACKPOT(Branch.LUCK, 5, LUCKY_CLICK, 3),
        FORTUNE(Branch.LUCK, 5, GOLDEN_TREE, 2),
        FORTUNE_MASTER(Branch.LUCK, 1, FORTUNE, 5),

        ROOT_SURGE(Branch.NATURE, 5),
        LEAF_RAIN(Branch.NATURE, 5, ROOT_SURGE, 2),
        TREE_BLESSING(Branch.NATURE, 5, LEAF_RAIN, 2),
        NATURE_ENERGY(Branch.NATURE, 3, TREE_BLESSING, 2),
        ANCIENT_TREE(Branch.NATURE, 3, NATURE_ENERGY, 2),
        TREE_POWER(Branch.NATURE, 1, ANCIENT_TREE, 3);
        final Branch branch;
        final int maxLevel;
        final Skill prerequisite;
        /**
         * Zero for root skills, whose prerequisite is null, so available skips that check.
         */
        final int requiredLevel;

        Skill(Branch branch, int maxLevel) { this(branch, maxLevel, null, 0); }

        Skill(Branch branch, int maxLevel, Skill prerequisite, int requiredLevel) {
            this.branch = branch; this.maxLevel = maxLevel; this.prerequisite = prerequisite; this.requiredLevel = requiredLevel;
        }

        /** Dernière skill de branche : exige 10 points investis dans la branche. */
        boolean endSkill() { return maxLevel == 1 && prerequisite != null && ordinal() % 6 == 5; }

        /** Coût en points par niveau : mini-capstones 3, Tree Power 5, autres 1. */
        int cost() { return this == TREE_POWER ? 5 : endSkill() ? 3 : 1; }
    }

    /**
     * Cached because values() returns a new array on every call; COUNT is its length, 30.
     */
    static final Skill[] ALL = Skill.values();
    static final int COUNT = ALL.length;
    // One cached preview stack per skill.
    private static final ItemStack[] ICONS = java.util.Arrays.stream(ALL)
            .map(s -> new ItemStack(iconItem(s))).toArray(ItemStack[]::new);

    /**
     * Returns the same shared stack on every call; ICONS streams ALL during static initialization,
     * so it must stay declared after ALL.
     */
    static ItemStack icon(Skill skill) { return ICONS[skill.ordinal()]; }

    /** Icône d'aperçu de la skill (item vanilla représentatif). */
    private static net.minecraft.world.item.Item iconItem(Skill skill) {
        // The switch expression has no default, so adding a Skill without a case here fails to
        // compile.
        return switch (skill) {
            case STRONG_CLICK -> net.minecraft.world.item.Items.WOODEN_AXE;
            case DOUBLE_STRIKE -> net.minecraft.world.item.Items.IRON_AXE;
            case CRITICAL_CLICK -> net.minecraft.world.item.Items.DIAMOND_AXE;
            case LUMBERJACK -> net.minecraft.world.item.Items.OAK_LOG;
            case POWER_HIT -> net.minecraft.world.item.Items.NETHERITE_AXE;
            case TITAN_STRIKE -> net.minecraft.world.item.Items.NETHER_STAR;
            case COMBO -> net.minecraft.world.item.Items.CLOCK;
            case COMBO_TIME -> net.minecraft.world.item.Items.REPEATER;
            case LIGHTNING_CLICK -> net.minecraft.world.item.Items.REDSTONE_TORCH;
            case HASTE -> net.minecraft.world.item.Items.SUGAR;
            case OVERDRIVE -> net.minecraft.world.item.Items.BLAZE_POWDER;
            case LIGHTNING_MODE -> net.minecraft.world.item.Items.TRIDENT;
            case AUTO_CLICKER_I -> net.minecraft.world.item.Items.PISTON;
            case AUTO_CLICKER_II -> net.minecraft.world.item.Items.STICKY_PISTON;
            case AUTO_CLICKER_III -> net.minecraft.world.item.Items.HOPPER;
            case AUTO_CRIT -> net.minecraft.world.item.Items.REDSTONE;
            case OFFLINE_PRODUCTION -> net.minecraft.world.item.Items.CLOCK;
            case TREE_FACTORY -> net.minecraft.world.item.Items.REDSTONE_BLOCK;
            case LUCKY_CLICK -> net.minecraft.world.item.Items.EMERALD;
            case GOLDEN_LEAF -> net.minecraft.world.item.Items.GOLD_NUGGET;
            case GOLDEN_TREE -> net.minecraft.world.item.Items.GOLDEN_APPLE;
            case JACKPOT -> net.minecraft.world.item.Items.DIAMOND;
            case FORTUNE -> net.minecraft.world.item.Items.LAPIS_LAZULI;
            case FORTUNE_MASTER -> net.minecraft.world.item.Items.ENCHANTED_GOLDEN_APPLE;
            case ROOT_SURGE -> net.minecraft.world.item.Items.MANGROVE_ROOTS;
            case LEAF_RAIN -> net.minecraft.world.item.Items.OAK_LEAVES;
            case TREE_BLESSING -> net.minecraft.world.item.Items.OAK_SAPLING;
            case NATURE_ENERGY -> net.minecraft.world.item.Items.BONE_MEAL;
            case ANCIENT_TREE -> net.minecraft.world.item.Items.MOSS_BLOCK;
            case TREE_POWER -> net.minecraft.world.item.Items.TOTEM_OF_UNDYING;
        };
    }

    /** Points investis dans une branche = coût total des niveaux alloués dans ses skills ({@link Skill#cost()}). */
    static int invested(int[] levels, Branch branch) {
        // Each level counts at its skill's cost: POWER levels 2, 2, 3, 0, 3, 0 give 10, enough for
        // TITAN_STRIKE's gate.
        return java.util.Arrays.stream(ALL).filter(s -> s.branch == branch)
                .mapToInt(s -> levels[s.ordinal()] * s.cost()).sum();
    }

    /**
     * True when the skill can take one more level: below maxLevel, prerequisite at requiredLevel
     * or higher, and for end skills at least 10 branch points; with the levels above, TITAN_STRIKE
     * passes all three, then fails the first once at level 1.
     */
    static boolean available(int[] levels, Skill skill) {
        return levels[skill.ordinal()] < skill.maxLevel
                && (skill.prerequisite == null || levels[skill.prerequisite.ordinal()] >= skill.requiredLevel)
                && (!skill.endSkill() || invested(levels, skill.branch) >= 10);
    }

    /**
     * The key is the lowercased constant name, so STRONG_CLICK gives clicker.skill.strong_click;
     * Locale.ROOT keeps it the same under any default locale.
     */
    static String label(Skill skill) { return ClientTranslations.get("clicker.skill." + skill.name().toLowerCase(java.util.Locale.ROOT)); }

    /**
     * Same key scheme, under clicker.desc.
     */
    static String description(Skill skill) { return ClientTranslations.get("clicker.desc." + skill.name().toLowerCase(java.util.Locale.ROOT)); }

    /**
     * Only static members are used, so the constructor is private.
     */
    private TreeClickerSkills() {}
}
