/*
 * Draws the player's four armor pieces as a HUD widget, either as hotbar-style slots with
 * durability bars or as text rows showing remaining durability. render reads the widget's enabled
 * flag, scale and position from EmoteSelectPreferences. renderAt then draws under a translated and
 * scaled pose, so the drawing code works in unscaled local coordinates. width and height report
 * the scaled size of the current layout, which render uses for placement. Text labels are cached
 * in static arrays and rebuilt only when a slot changes or 100 ms have passed.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ArmorHudRenderer {
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };
    private static final long UPDATE_INTERVAL_MILLIS = 100L;
    private static final int TEXT_WIDTH = 58;
    private static final int TEXT_HEIGHT = 78;
    private static final int SLOT_SIZE = 20;
    private static final Identifier HOTBAR_SPRITE = Identifier.withDefaultNamespace("hud/hotbar");
    /**
     * Per-slot caches in SLOTS order, shared by every call because they are static. The empty
     * signatures never equal a real one, so the first updateLabels call always rebuilds the
     * labels.
     */
    private static final String[] LABEL_CACHE = new String[]{"--", "--", "--", "--"};
    private static final String[] SIGNATURE_CACHE = new String[]{"", "", "", ""};

    private static long lastUpdateMillis;

    private ArmorHudRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.ARMOR.id()) || client.player == null) return;

        float scale = EmoteSelectPreferences.hudScale(UiWidget.ARMOR.id());
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.ARMOR.id());
        // Derived from the preset position and this widget's scaled size; hudX and hudY receive
        // these as fallbacks.
        int fallbackX = position.x(graphics.guiWidth(), width(scale), 6);
        int fallbackY = position.y(graphics.guiHeight(), height(scale), 6);
        int x = EmoteSelectPreferences.hudX(UiWidget.ARMOR.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.ARMOR.id(), fallbackY);
        renderAt(graphics, client, x, y, scale);
    }

    public static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale) {
        if (client.player == null) return;

        // The push/pop pair brackets the translate and scale, so they do not carry into later HUD
        // drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);

        if (EmoteSelectPreferences.armorHudSlots()) {
            renderSlots(graphics, client);
        } else {
            renderTextRows(graphics, client);
        }

        graphics.pose().popMatrix();
    }

    public static int width(float scale) {
        // Horizontal slots are 4 x 20 = 80 by 20, vertical slots 20 by 80, and text rows 58 by 78.
        // For example, horizontal slots at scale 1.5 give 120 by 30.
        int base = EmoteSelectPreferences.armorHudSlots() && !EmoteSelectPreferences.armorHudVertical()
                ? SLOT_SIZE * SLOTS.length
                : EmoteSelectPreferences.armorHudSlots() ? SLOT_SIZE : TEXT_WIDTH;
        return Math.round(base * scale);
    }

    public static int height(float scale) {
        int base = EmoteSelectPreferences.armorHudSlots() && !EmoteSelectPreferences.armorHudVertical()
                ? SLOT_SIZE
                : EmoteSelectPreferences.armorHudSlots() ? SLOT_SIZE * SLOTS.length : TEXT_HEIGHT;
        return Math.round(base * scale);
    }

    private static void renderTextRows(GuiGraphicsExtractor graphics, Minecraft client) {
        updateLabels(client);

        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack stack = client.player.getItemBySlot(SLOTS[i]);
            // Rows are 18 px tall on a 20 px pitch, so the fourth row ends at 60 + 18 = 78, which
            // is TEXT_HEIGHT.
            int slotY = i * SLOT_SIZE;
            graphics.fill(0, slotY, TEXT_WIDTH, slotY + 18, EmoteSelectPreferences.hudTransparent(UiWidget.ARMOR.id()) ? 0x66000000 : 0xDD05070D);
            graphics.outline(0, slotY, TEXT_WIDTH, 18, 0xFF4B5875);
            graphics.item(stack, 1, slotY + 1);
            graphics.text(client.font, LABEL_CACHE[i], 21, slotY + 5, EmoteSelectPreferences.hudTextColor(UiWidget.ARMOR.id()));
        }
    }

    private static void renderSlots(GuiGraphicsExtractor graphics, Minecraft client) {
        boolean vertical = EmoteSelectPreferences.armorHudVertical();
        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack stack = client.player.getItemBySlot(SLOTS[i]);
            int slotX = vertical ? 0 : i * SLOT_SIZE;
            int slotY = vertical ? i * SLOT_SIZE : 0;
            // Uses an 18x18 region of the 182x22 hotbar sprite starting at (2 + i * 20, 2), so
            // each slot shows a different cell of the hotbar background.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HOTBAR_SPRITE, 182, 22, 2 + i * SLOT_SIZE, 2, slotX, slotY, 18, 18);
            graphics.item(stack, slotX + 1, slotY + 1);
            // The bar sits near the bottom of the 18 px slot, inset 3 px from its left edge.
            renderDurabilityBar(graphics, stack, slotX + 3, slotY + 15);
        }
    }

    private static void renderDurabilityBar(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || !stack.isDamageableItem()) return;
        // max is at least 1 so the division never divides by zero. Example: max damage 363 and
        // damage 100 give a ratio of 263 / 363 ≈ 0.72, which fills 9 of 13 pixels with red 70 and
        // green 185.
        int max = Math.max(1, stack.getMaxDamage());
        float ratio = Math.max(0.0F, Math.min(1.0F, (float) (max - stack.getDamageValue()) / max));
        // At least one pixel stays filled, so a nearly broken item still shows a bar.
        int filled = Math.max(1, Math.round(13.0F * ratio));
        int red = Math.round((1.0F - ratio) * 255.0F);
        int green = Math.round(ratio * 255.0F);
        int color = 0xFF000000 | red << 16 | green << 8;
        // Black 13 x 2 backdrop, with the coloured fill drawn over its top row.
        graphics.fill(x, y, x + 13, y + 2, 0xFF000000);
        graphics.fill(x, y, x + filled, y + 1, color);
    }

    private static void updateLabels(Minecraft client) {
        long now = System.currentTimeMillis();
        // lastUpdateMillis starts at 0, so the first call is always expired.
        boolean expired = now - lastUpdateMillis >= UPDATE_INTERVAL_MILLIS;
        boolean changed = false;

        for (int i = 0; i < SLOTS.length; i++) {
            // Signatures are compared on every call, so a swap or a damage change updates the
            // label at once instead of waiting for the interval.
            String signature = signature(client.player.getItemBySlot(SLOTS[i]));
            if (!signature.equals(SIGNATURE_CACHE[i])) {
                SIGNATURE_CACHE[i] = signature;
                changed = true;
            }
        }

        if (!expired && !changed) return;

        for (int i = 0; i < SLOTS.length; i++) {
            ItemStack stack = client.player.getItemBySlot(SLOTS[i]);
            LABEL_CACHE[i] = stack.isEmpty() ? "--" : durability(stack);
        }
        lastUpdateMillis = now;
    }

    private static String signature(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        // The count is part of the signature along with the item and its damage values.
        return stack.getItem() + "|" + stack.getDamageValue() + "|" + stack.getMaxDamage() + "|" + stack.getCount();
    }

    private static String durability(ItemStack stack) {
        // Non-damageable items show "-" and empty slots "--" (set in updateLabels). Other items
        // show remaining over maximum, e.g. 263/363.
        if (!stack.isDamageableItem()) return "-";
        return (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage();
    }
}
