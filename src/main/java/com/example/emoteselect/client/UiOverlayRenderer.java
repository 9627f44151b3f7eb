/*
 * Draws the HUD text widgets and the potion list. render walks every enabled text widget and asks
 * line for its current text, skipping empty ones. Widgets sharing an anchor stack away from its
 * edge, one row each, while widgets with a free layout are drawn at their stored spot and take no
 * row. Potions come last and start below the rows counted by textRows, which repeats render's
 * rule, so the two must change together or the lists overlap. renderTextBox paints every box, and
 * renderTextWidget picks where it goes.
 */
package com.example.emoteselect.client;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Draws the HUD text widgets: one 13 px box per line, at the widget's free layout when one is
 * stored, else stacked 15 px apart at its anchor position.
 */
public final class UiOverlayRenderer {
    private static final int BOX_HEIGHT = 13;
    /**
     * Leaves two pixels of gap between stacked 13 px boxes.
     */
    private static final int ROW_STEP = 15;
    private static final int MARGIN = 4;
    /**
     * Indexed by yaw in quarter turns, starting at yaw 0.
     */
    private static final String[] DIRECTIONS = {"south", "west", "north", "east"};

    private UiOverlayRenderer() {
    }

    /** The live HUD: every enabled text widget, then the potion effects. */
    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (client.player == null || client.level == null) return;
        // Per anchor, how many stacked boxes have been drawn so far in this frame.
        Map<UiPosition, Integer> rows = new EnumMap<>(UiPosition.class);
        for (UiWidget widget : UiWidget.values()) {
            if (!isTextWidget(widget)) continue;
            String line = line(client, widget);
            if (line.isEmpty()) continue;
            UiPosition position = EmoteSelectPreferences.uiWidgetPosition(widget.id());
            // merge returns the new count, so the first widget at an anchor gets row 0 and the
            // second row 1; free-layout widgets always pass 0 and leave the count alone.
            int row = EmoteSelectPreferences.hasHudLayout(widget.id()) ? 0 : rows.merge(position, 1, Integer::sum) - 1;
            renderTextWidget(graphics, client, widget, position, row, line);
        }
        // Drawn after the text widgets so that potions stack below them.
        renderPotions(graphics, client, false);
    }

    /**
     * The box is the text width plus 8 px by 13 px, times scale: 50 px of text at scale 1.5 gives
     * 87 by 20.
     */
    public static void renderTextBox(GuiGraphicsExtractor graphics, Minecraft client, UiWidget widget, String text, int x, int y, float scale) {
        // Measured unscaled; the pose scale then grows box and text together.
        int width = client.font.width(text) + 8;
        // Push and pop keep the translate and scale from reaching later draws.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // The transparent and opaque backgrounds differ only in alpha.
        graphics.fill(0, 0, width, BOX_HEIGHT, EmoteSelectPreferences.hudTransparent(widget.id()) ? 0x66080C14 : 0xDD080C14);
        graphics.text(client.font, text, 4, 3, EmoteSelectPreferences.hudTextColor(widget.id()));
        graphics.pose().popMatrix();
    }

    /** An empty line draws nothing. Rows count away from the anchor's screen edge. */
    public static void renderTextWidget(GuiGraphicsExtractor graphics, Minecraft client, UiWidget widget, UiPosition position, int row, String line) {
        if (line == null || line.isEmpty()) return;
        String id = widget.id();
        if (EmoteSelectPreferences.hasHudLayout(id)) {
            // Free layout uses the stored position (0 when missing) and scale, and ignores the
            // anchor and row.
            renderTextBox(graphics, client, widget, line, EmoteSelectPreferences.hudX(id, 0), EmoteSelectPreferences.hudY(id, 0), EmoteSelectPreferences.hudScale(id));
            return;
        }
        // Same width as renderTextBox at scale 1, so a right anchor puts the box's right edge
        // MARGIN px from the screen edge.
        int width = client.font.width(line) + 8;
        int x = position.x(graphics.guiWidth(), width, MARGIN);
        // Bottom anchors count upwards: on a 240 px screen, row 0 is at y 223 and row 1 at 208.
        // Top anchors, TOP included, give 4, 19 and so on.
        int y = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - MARGIN - BOX_HEIGHT - row * ROW_STEP
                : MARGIN + row * ROW_STEP;
        renderTextBox(graphics, client, widget, line, x, y, 1.0F);
    }

    /**
     * The text a widget shows right now. Widgets drawn by their own renderers, and those without
     * a text form, give "".
     */
    public static String line(Minecraft client, UiWidget widget) {
        LocalPlayer player = client.player;
        if (player == null || client.level == null) return "";
        return switch (widget) {
            case FPS -> ClientTranslations.get("hud.fps", client.getFps());
            case PING -> {
                // With no connection or no entry for this player, the ping shows 0.
                PlayerInfo info = client.getConnection() == null ? null : client.getConnection().getPlayerInfo(player.getUUID());
                yield ClientTranslations.get("hud.ping", info == null ? 0 : info.getLatency());
            }
            case COORDS -> ClientTranslations.get("hud.coords", player.blockPosition().getX(), player.blockPosition().getY(), player.blockPosition().getZ());
            case SPEED -> {
                // Movement per tick times 20 ticks gives blocks per second; only the horizontal part counts.
                double speed = Math.hypot(player.getDeltaMovement().x, player.getDeltaMovement().z) * 20.0;
                yield ClientTranslations.get("hud.speed", String.format(Locale.ROOT, "%.1f", speed));
            }
            // Yaw 0 faces south and grows clockwise: 90 west, 180 north, 270 east.
            case DIRECTION -> ClientTranslations.get("hud.direction", ClientTranslations.get("direction." + DIRECTIONS[Math.floorMod(Math.round(player.getYRot() / 90.0F), 4)]));
            // Thunder is checked first.
            case WEATHER -> ClientTranslations.get("hud.weather", ClientTranslations.get(client.level.isThundering() ? "weather.thunder" : client.level.isRaining() ? "weather.rain" : "weather.clear"));
            case TOOL -> {
                ItemStack tool = player.getMainHandItem();
                // Shows remaining over full durability: max 250 with 50 damage gives 200/250. An
                // item without durability hides the line.
                yield tool.isDamageableItem() ? ClientTranslations.get("hud.tool", (tool.getMaxDamage() - tool.getDamageValue()) + "/" + tool.getMaxDamage()) : "";
            }
            // Counts by item type across every inventory slot.
            case TOTEMS -> ClientTranslations.get("hud.totems", count(player, new ItemStack(Items.TOTEM_OF_UNDYING)));
            // The held stack counts too, along with every other stack of the same item.
            case ITEM_COUNTER -> player.getMainHandItem().isEmpty() ? "" : ClientTranslations.get("hud.item_counter", count(player, player.getMainHandItem()));
            case DEATHS -> ClientTranslations.get("hud.deaths", stat(player, Stats.DEATHS));
            case KILLS -> ClientTranslations.get("hud.kills", stat(player, Stats.PLAYER_KILLS));
            case GAME_TIME -> {
                // A day is 24000 ticks and starts at 06:00.
                long ticks = Math.floorMod(client.level.getDayTime(), 24000L);
                // Day time 13500 gives hour (13 + 6) % 24 = 19 and minute 500 * 60 / 1000 = 30, so
                // 19:30; floorMod keeps negative or multi-day times in range.
                yield ClientTranslations.get("hud.game_time", String.format(Locale.ROOT, "%02d:%02d", (ticks / 1000 + 6) % 24, ticks % 1000 * 60 / 1000));
            }
            // The play time statistic is in ticks, 20 to a second.
            case WORLD_PLAY_TIME -> ClientTranslations.get("hud.world_play_time", clock(stat(player, Stats.PLAY_TIME) / 20L));
            case REAL_TIME -> ClientTranslations.get("hud.real_time", String.format(Locale.ROOT, "%1$tH:%1$tM", LocalTime.now()));
            case CPS -> ClientTranslations.get("hud.cps", CombatCounters.clicksPerSecond(client));
            case COMBO_COUNTER -> ClientTranslations.get("hud.combo_counter", CombatCounters.combo(client));
            // The biome's name is the game's text for its key, e.g. "biome.minecraft.plains".
            case BIOME -> client.level.getBiome(player.blockPosition()).unwrapKey()
                    .map(key -> ClientTranslations.get("hud.biome", Component.translatable("biome." + key.location().getNamespace() + "." + key.location().getPath()).getString()))
                    .orElse("");
            case TPS -> {
                // Only the integrated server's tick times can be read. Ticks of 100 ms give 10; 20 is
                // the most, also before any tick is timed.
                if (client.getSingleplayerServer() == null) yield "";
                // Zero slots, not yet filled, are left out so that they do not lower the average.
                double nanos = Arrays.stream(client.getSingleplayerServer().getTickTimesNanos()).filter(time -> time > 0L).average().orElse(0.0);
                yield ClientTranslations.get("hud.tps", String.format(Locale.ROOT, "%.1f", Math.min(20.0, 1.0e9 / nanos)));
            }
            // From the eyes to the point the crosshair hits, on a block or an entity.
            case DISTANCE -> client.hitResult == null || client.hitResult.getType() == HitResult.Type.MISS ? ""
                    : ClientTranslations.get("hud.distance", String.format(Locale.ROOT, "%.1f", player.getEyePosition().distanceTo(client.hitResult.getLocation())));
            // Only block hits show; looking at an entity or at nothing hides the line.
            case BLOCK_INFO -> client.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    ? ClientTranslations.get("hud.block_info", client.level.getBlockState(hit.getBlockPos()).getBlock().getName().getString()) : "";
            // Idle time is kept in milliseconds.
            case AFK_TIMER -> ClientTranslations.get("hud.afk_timer", clock(EmoteSelectClient.idleMillis() / 1000L));
            // POTIONS, TIMER and any widget not listed give no text here.
            default -> "";
        };
    }

    public static void renderPotionsForPositioning(GuiGraphicsExtractor graphics, Minecraft client) {
        renderPotions(graphics, client, true);
    }

    /**
     * One row per active effect, e.g. "Speed II 1:30", below the text rows sharing its anchor.
     * For positioning, a placeholder row stands in when no effect is active.
     */
    private static void renderPotions(GuiGraphicsExtractor graphics, Minecraft client, boolean placeholder) {
        // Nothing is drawn when the potion widget is off or there is no player.
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.POTIONS.id()) || client.player == null) return;
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.POTIONS.id());
        String timer = UiWidget.TIMER.id();
        // A running timer at the same anchor takes the row after the text widgets.
        boolean timerRow = EmoteSelectPreferences.isUiWidgetEnabled(timer) && EmoteSelectPreferences.timerEndMillis() > 0L
                && !EmoteSelectPreferences.hasHudLayout(timer) && EmoteSelectPreferences.uiWidgetPosition(timer) == position;
        // Two text widgets at this anchor plus a running timer start the effects at row 3.
        int row = textRows(client, position) + (timerRow ? 1 : 0);
        boolean empty = true;
        for (MobEffectInstance effect : client.player.getActiveEffects()) {
            // Amplifier 0 adds nothing, and amplifier 1 adds " 2".
            String level = effect.getAmplifier() > 0 ? " " + (effect.getAmplifier() + 1) : "";
            // Durations are in ticks; an infinite effect shows **:** instead.
            String time = effect.isInfiniteDuration() ? "**:**" : clock(effect.getDuration() / 20L);
            // row++ puts each effect one row further from the anchor's edge.
            renderTextWidget(graphics, client, UiWidget.POTIONS, position, row++, effect.getEffect().value().getDisplayName().getString() + level + " " + time);
            empty = false;
        }
        if (empty && placeholder) {
            renderTextWidget(graphics, client, UiWidget.POTIONS, position, row, "Potion Timer");
        }
    }

    /** How many text widget rows the live HUD stacks at an anchor. */
    static int textRows(Minecraft client, UiPosition position) {
        int rows = 0;
        for (UiWidget widget : UiWidget.values()) {
            // Same rule as render: enabled, not potions or timer, no free layout, this anchor and
            // a non-empty line. Calling line again means each counted widget's text is built twice
            // per frame.
            if (isTextWidget(widget) && !EmoteSelectPreferences.hasHudLayout(widget.id())
                    && EmoteSelectPreferences.uiWidgetPosition(widget.id()) == position && !line(client, widget).isEmpty()) {
                rows++;
            }
        }
        return rows;
    }

    private static boolean isTextWidget(UiWidget widget) {
        // Being enabled is part of counting as a text widget, so disabled widgets never reach
        // line.
        return widget != UiWidget.POTIONS && widget != UiWidget.TIMER && EmoteSelectPreferences.isUiWidgetEnabled(widget.id());
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on: 90 gives 1:30, 3725 gives 1:02:05. */
    static String clock(long seconds) {
        return seconds >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static int count(LocalPlayer player, ItemStack like) {
        Inventory inventory = player.getInventory();
        int total = 0;
        // Matches by item alone, ignoring count, damage and other stack data, over every slot the
        // inventory reports.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(like.getItem())) total += inventory.getItem(slot).getCount();
        }
        return total;
    }

    private static int stat(LocalPlayer player, Identifier stat) {
        return player.getStats().getValue(Stats.CUSTOM.get(stat));
    }
}
