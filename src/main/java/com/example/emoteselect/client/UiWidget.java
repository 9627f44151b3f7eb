/*
 * Lists the widgets that the UI settings can switch on or off, each paired with a fixed lowercase
 * string id. The id is the key used for the widget's enabled flag in the preferences, as
 * UtilityInfoScreen does, and the suffix of its translation key.
 */
package com.example.emoteselect.client;

public enum UiWidget {
    FPS("fps"),
    PING("ping"),
    CPS("cps"),
    COORDS("coords"),
    SPEED("speed"),
    DIRECTION("direction"),
    BIOME("biome"),
    WEATHER("weather"),
    ARMOR("armor"),
    TOOL("tool"),
    TOTEMS("totems"),
    DEATHS("deaths"),
    KILLS("kills"),
    POTIONS("potions"),
    KEYSTROKES("keystrokes"),
    TIMER("timer"),
    DAMAGE_NUMBERS("damage_numbers"),
    CHAT_HEADS("chat_heads"),
    PLAYER_HEAD_LOCATORBAR("player_head_locatorbar"),
    GAME_TIME("game_time"),
    WORLD_PLAY_TIME("world_play_time"),
    REAL_TIME("real_time"),
    TPS("tps"),
    DISTANCE("distance"),
    AFK_TIMER("afk_timer"),
    LOCATOR_BAR("locator_bar"),
    CUSTOM_GLINT("custom_glint"),
    STATISTICS("statistics"),
    BLOCK_INFO("block_info"),
    BLOCK_OUTLINE("block_outline"),
    XP_BAR("xp_bar"),
    ARMOR_VISIBILITY("armor_visibility"),
    ITEM_COUNTER("item_counter"),
    NO_FOG("no_fog"),
    RED_ENTITY_CROSSHAIR("red_entity_crosshair"),
    TNT_OPTIMIZER("tnt_optimizer"),
    COLOR_SATURATION("color_saturation"),
    HIT_COLOR("hit_color"),
    MUSIC_NOW_PLAYING("music_now_playing"),
    TREE_MUSIC("tree_music"),
    TREE_AREAS("tree_areas"),
    CUSTOM_DEATH_MESSAGE("custom_death_message"),
    COMBO_COUNTER("combo_counter"),
    TREE_PROFILES("tree_profiles"),
    BETTER_EMOTES("better_emotes"),
    LIGHTLEVEL("lightlevel"),
    VOICE_CHAT("voice_chat"),
    NO_WHEEL("no_wheel"),
    TNT_TIMER("tnt_timer"),
    KILL_MESSAGE("kill_message"),
    ITEM_MODEL("item_model");

    /**
     * Renaming an id changes both the key its enabled flag is looked up by and the translation key
     * used for its label.
     */
    private final String id;

    UiWidget(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * Translated on every call, so the label follows the current language; FPS looks up
     * "widget.fps".
     */
    public String label() {
        return ClientTranslations.get("widget." + this.id);
    }
}
