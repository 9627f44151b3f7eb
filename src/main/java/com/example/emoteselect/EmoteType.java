/*
 * Defines every selectable emote and cosmetic with its display label and playback data, and maps
 * the lowercase ids used in preferences and network messages back to constants. Three constructors
 * fill in defaults for the groups: full emotes give a duration, wearable cosmetics give only the
 * custom-geometry flag, and auras, particles and nametag effects give only a label. The id is
 * derived from the constant name, so renaming a constant changes the stored and transmitted id,
 * and values saved under the old id no longer resolve through byId.
 */
package com.example.emoteselect;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Every emote and cosmetic. The id is the lowercased name; it is stored in preferences and sent
 * over the network. Emotes take (label, duration in ticks, infinite, custom geometry); cosmetics
 * always loop.
 */
public enum EmoteType {
    /**
     * Durations are in game ticks. At the 20 ticks per second used by ActiveEmote.elapsedSeconds,
     * HOTDOG's 80 ticks last 4 seconds.
     */
    HOTDOG("Hotdog", 80, false, true),
    GAMING("Gaming", 100, false, true),
    HANDY("Phone", 160, false, true),
    ANBETEN("Worship", 40, true, false),
    KLATSCHEN("Clap", 60, false, false),
    WINKEN("Wave", 60, false, false),
    MINI_T_POSE("Mini T-Pose", 60, false, false),
    I_LOVE_CHICKENNUGGET("I Love Chicken Nuggets", 100, false, true),
    AUF_STUHL_SITZEN("Sit on a Chair", 40, true, true),
    HERSTELLUNG("Crafting", 100, false, false),
    BUCH_LESEN("Read a Book", 40, true, true),
    WEB_HANG("Web Hang", 40, true, true),
    PIG("Pig", 80, false, false),
    T_POSE("T-Pose", 20, true, false),
    SIT("Sit", 20, true, false),

    /**
     * These use the two-argument constructor: duration 0 and infinite true, with only the
     * custom-geometry flag chosen per entry.
     */
    HUHN_COSMETIC("Chicken Suit", true),
    TWO_D("2D", true),
    STROHHUT("Straw Hat", true),
    ASTRONAUTEN_HUT("Astronaut Helmet", true),
    ROTE_JACKE("Red Jacket", true),
    LAVA_WINGS("Lava Wings", true),
    ENGEL_FLUEGEL("Angel Wings", true),
    VOID_WING("Void Wings", true),
    ENGELS_RING("Angel Halo", true),
    VOID_HALO("Void Halo", true),
    BEE_PET("Bee Pet", true),
    SCHILDKROETEN_PET("Turtle Pet", true),
    SLIME_PET("Slime Pet", true),
    KANINCHEN_PET("Rabbit Pet", true),
    DUCK_PET("Duck Pet", true),
    DUCK_PET_YELLOW("Yellow Duck Pet", true),

    /**
     * Auras, particles and nametag effects use the one-argument constructor: duration 0, infinite,
     * and no custom geometry.
     */
    AURA_CHARGED_CREEPER("Charged Creeper Aura"),
    AURA_WITHER("Wither Aura"),
    AURA_BLAZE("Blaze Aura"),
    AURA_RAINBOW("Rainbow Aura"),
    AURA_ENCHANTMENT_GLINT("Enchantment Glint Aura"),

    PARTICLE_ANGRY("Angry"),
    PARTICLE_ASH("Ash"),
    PARTICLE_BUBBLE("Bubble"),
    PARTICLE_BUBBLE_COLUMN("Bubble Column"),
    PARTICLE_BUBBLE_POP("Bubble Pop"),
    PARTICLE_CAMPFIRE("Campfire Smoke"),
    PARTICLE_CHARGED_CREEPER("Charged Creeper"),
    PARTICLE_CHERRY_LEAVES("Cherry Leaves"),
    PARTICLE_CLOUD("Cloud"),
    PARTICLE_COMPOSTER("Composter"),
    PARTICLE_COPPER_FLAME("Copper Flame"),
    PARTICLE_CRIT("Crit"),
    PARTICLE_CURRENT_DOWN("Current Down"),
    PARTICLE_DAMAGE("Damage"),
    PARTICLE_DOLPHIN("Dolphin"),
    PARTICLE_DRAGON("Dragon Breath"),
    PARTICLE_DRIPPING_LAVA("Dripping Lava"),
    PARTICLE_DRIPPING_WATER("Dripping Water"),
    PARTICLE_DUST_PLUME("Dust Plume"),
    PARTICLE_EGG_CRACK("Egg Crack"),
    PARTICLE_ELDER_GUARDIAN("Elder Guardian"),
    PARTICLE_ENCHANT("Enchant"),
    PARTICLE_END_ROD("End Rod"),
    PARTICLE_EXPLOSION("Explosion"),
    PARTICLE_FALLING_LAVA("Falling Lava"),
    PARTICLE_FALLING_WATER("Falling Water"),
    PARTICLE_FIRE("Fire"),
    PARTICLE_FIREFLY("Firefly"),
    PARTICLE_FIREWORK("Firework"),
    PARTICLE_GLOW("Glow"),
    PARTICLE_GLOW_SQUID_INK("Glow Squid Ink"),
    PARTICLE_GUST("Gust"),
    PARTICLE_HEART("Heart"),
    PARTICLE_INFESTED("Infested"),
    PARTICLE_LARGE_SMOKE("Large Smoke"),
    PARTICLE_LAVA("Lava"),
    PARTICLE_LEAVES("Leaves"),
    PARTICLE_MYCE("Mycelium"),
    PARTICLE_NAUTILUS("Nautilus"),
    PARTICLE_NOTE("Note"),
    PARTICLE_POOF("Poof"),
    PARTICLE_PORTAL("Portal"),
    PARTICLE_RAIN("Rain"),
    PARTICLE_RAINBOW_DUST("Rainbow Dust"),
    PARTICLE_REVERSE_PORTAL("Reverse Portal"),
    PARTICLE_SCRAPE("Scrape"),
    PARTICLE_SIGNAL_SMOKE("Signal Smoke"),
    PARTICLE_SMALL_FLAME("Small Flame"),
    PARTICLE_SMOKE("Smoke"),
    PARTICLE_SNEEZE("Sneeze"),
    PARTICLE_SNOWFLAKE("Snowflake"),
    PARTICLE_SONIC_BOOM("Sonic Boom"),
    PARTICLE_SOUL("Soul"),
    PARTICLE_SOUL_FIRE("Soul Fire"),
    PARTICLE_SPIT("Spit"),
    PARTICLE_SPLASH("Splash"),
    PARTICLE_SPORE("Spore"),
    PARTICLE_SQUID_INK("Squid Ink"),
    PARTICLE_SWEEP("Sweep"),
    PARTICLE_TOTEM("Totem"),
    PARTICLE_UNDERWATER("Underwater"),
    PARTICLE_WAX_OFF("Wax Off"),
    PARTICLE_WAX_ON("Wax On"),
    PARTICLE_WHITE_SMOKE("White Smoke"),
    PARTICLE_WITCH("Witch"),

    // Nametag colour styles: one at a time.
    NAMETAG_RAINBOW("Nametag Rainbow"),
    NAMETAG_OUTLINE("Nametag Outline"),

    // Nametag animation modifiers: they stack with a style and with each other.
    NAMETAG_FLIPPING("Nametag Flipping"),
    NAMETAG_MOD_WAVE("Nametag Wave"),
    NAMETAG_MOD_BOUNCE("Nametag Bounce"),
    NAMETAG_MOD_SHAKE("Nametag Shake"),
    NAMETAG_MOD_FLOAT("Nametag Float"),
    NAMETAG_MOD_SWAY("Nametag Sway"),
    NAMETAG_MOD_ZIGZAG("Nametag Zigzag"),
    NAMETAG_MOD_ORBIT("Nametag Orbit"),
    NAMETAG_MOD_DROP("Nametag Drop"),
    NAMETAG_MOD_SLIDE("Nametag Slide"),
    NAMETAG_MOD_SPIN("Nametag Spin"),
    NAMETAG_MOD_WOBBLE("Nametag Wobble"),
    NAMETAG_MOD_SWING("Nametag Swing"),
    NAMETAG_MOD_TILT("Nametag Tilt"),
    NAMETAG_MOD_PULSE("Nametag Pulse"),
    NAMETAG_MOD_HEARTBEAT("Nametag Heartbeat"),
    NAMETAG_MOD_SQUASH("Nametag Squash"),
    NAMETAG_MOD_STRETCH("Nametag Stretch"),
    NAMETAG_MOD_RIPPLE("Nametag Ripple"),
    NAMETAG_MOD_FADE("Nametag Fade"),
    NAMETAG_MOD_BLINK("Nametag Blink"),
    NAMETAG_MOD_GLITCH("Nametag Glitch"),
    NAMETAG_MOD_TYPEWRITER("Nametag Typewriter");

    /**
     * Static fields of an enum initialise after its constants, so values() is complete here.
     * Collectors.toMap throws on a duplicate key, but the ids come from distinct constant names
     * and cannot collide.
     */
    private static final Map<String, EmoteType> BY_ID = Arrays.stream(values())
            .collect(Collectors.toMap(EmoteType::id, Function.identity()));

    /**
     * Set before each constructor body runs. Locale.ROOT keeps the lowercasing independent of the
     * user's locale, so MINI_T_POSE becomes mini_t_pose everywhere.
     */
    private final String id = name().toLowerCase(Locale.ROOT);
    private final String label;
    private final int durationTicks;
    private final boolean infinite;
    private final boolean customGeometry;

    EmoteType(String label, int durationTicks, boolean infinite, boolean customGeometry) {
        this.label = label;
        this.durationTicks = durationTicks;
        this.infinite = infinite;
        this.customGeometry = customGeometry;
    }

    /**
     * Cosmetics have no fixed length, so they get duration 0 and always loop.
     */
    EmoteType(String label, boolean customGeometry) {
        this(label, 0, true, customGeometry);
    }

    EmoteType(String label) {
        this(label, 0, true, false);
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }

    public int durationTicks() {
        return durationTicks;
    }

    public boolean infinite() {
        return infinite;
    }

    public boolean customGeometry() {
        return customGeometry;
    }

    /** The GeckoLib animation played for this type is named after its id. */
    public String animationName() {
        return id;
    }

    /** Null for null, blank or unknown ids. */
    public static EmoteType byId(String id) {
        // The lookup is case-sensitive: only the exact lowercase id resolves, so HOTDOG finds
        // nothing while hotdog does.
        return id == null ? null : BY_ID.get(id);
    }
}
