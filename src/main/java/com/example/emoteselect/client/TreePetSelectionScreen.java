/*
 * Dialog for configuring one pet definition: it edits a name and variant locally and writes them
 * to preferences only when equip is confirmed. The constructor prefills the fields from
 * preferences when this definition is the one currently saved. `init` builds a preview entity that
 * is rendered and re-skinned as variants cycle. Rendering and click handling each recompute the
 * same centered 300 by 210 layout, so both must be kept in sync when coordinates change. Saving or
 * removing marks the local appearance dirty and returns to the parent screen.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.appearance.TreeAppearanceManager;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Lets the player name a pet, pick its variant, and equip or remove it. */
public final class TreePetSelectionScreen extends Screen {
    /**
     * Fixed id for the preview entity, one above the first id the pet manager hands out, so the
     * two do not clash.
     */
    private static final int PREVIEW_ENTITY_ID = -19_999;
    private final Screen parent;
    private final TreePetDefinition definition;
    private String name;
    private String variant;
    /**
     * Focus starts on the name field, so typing edits the name immediately.
     */
    private boolean nameFocused = true;
    private LivingEntity preview;

    public TreePetSelectionScreen(final Screen parent, final TreePetDefinition definition) {
        super(Component.literal(ClientTranslations.get("pet.dialog.title")));
        this.parent = parent;
        this.definition = definition;
        // If the saved pet is a different definition, the name starts as the definition's label
        // and the variant comes from normalizing an empty value rather than from the saved
        // variant.
        this.name = definition.id().equals(EmoteSelectPreferences.petId())
                ? EmoteSelectPreferences.petName() : definition.label();
        this.variant = definition.normalizeVariant(definition.id().equals(EmoteSelectPreferences.petId())
                ? EmoteSelectPreferences.petVariant() : "");
        // Truncation counts UTF-16 characters, matching the 16-character limit applied while
        // typing.
        if (this.name.length() > 16) {
            this.name = this.name.substring(0, 16);
        }
    }

    @Override
    protected void init() {
        final Minecraft client = Minecraft.getInstance();
        // Rebuilt on each `init`; with no level loaded there is no preview, and the panel draws
        // empty.
        this.preview = client.level == null ? null : definition.create(client.level);
        if (this.preview != null) {
            this.preview.setId(PREVIEW_ENTITY_ID);
            definition.applyVariant(this.preview, this.variant);
        }
    }

    @Override
    public void extractRenderState(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float partialTick) {
        this.extractTransparentBackground(graphics);
        // Centers the 300 by 210 dialog; the fill just before the gradient is a shadow offset by 5
        // and 6 pixels.
        final int x = (this.width - 300) / 2;
        final int y = (this.height - 210) / 2;
        graphics.fill(x + 5, y + 6, x + 305, y + 216, 0x88000000);
        graphics.fillGradient(x, y, x + 300, y + 210, 0xf0080d18, 0xf0182238);
        graphics.outline(x, y, 300, 210, 0xff65c7ff);
        graphics.text(this.font, ClientTranslations.get("pet.dialog.title"), x + 18, y + 15, 0xffffffff);
        graphics.text(this.font, definition.label(), x + 18, y + 31, 0xffffd166);

        final int panelX = x + 18;
        final int panelY = y + 49;
        final int panelWidth = 114;
        final int panelHeight = 92;
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xaa090d16);
        graphics.outline(panelX, panelY, panelWidth, panelHeight, 0x665b6b88);
        if (this.preview != null) {
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    graphics,
                    panelX + 4,
                    panelY + 4,
                    panelX + panelWidth - 4,
                    panelY + panelHeight - 4,
                    34,
                    0.0F,
                    mouseX,
                    mouseY,
                    this.preview);
        }

        final int fieldX = x + 150;
        final int fieldY = y + 67;
        graphics.text(this.font, ClientTranslations.get("pet.dialog.name"), fieldX, y + 51, 0xffb8c7e6);
        graphics.fill(fieldX, fieldY, x + 282, fieldY + 22, 0xdd0b101a);
        graphics.outline(fieldX, fieldY, 132, 22, this.nameFocused ? 0xff65c7ff : 0x775b6b88);
        // The name turns red while `validName` rejects it, and the equip button below is disabled
        // for the same reason.
        graphics.text(this.font, this.name, fieldX + 7, fieldY + 7,
                this.validName() ? 0xffffffff : 0xffff6b75);
        graphics.text(this.font, this.name.length() + "/16", fieldX + 98, fieldY + 27,
                0xff7f8ca8);
        // Blinks the cursor by toggling every 350 ms, visible while the number of elapsed 350 ms
        // periods is even.
        if (this.nameFocused && System.currentTimeMillis() / 350L % 2L == 0L) {
            final int cursorX = fieldX + 7 + this.font.width(this.name);
            graphics.fill(cursorX, fieldY + 5, cursorX + 1, fieldY + 17, 0xffffffff);
        }

        if (this.definition.hasVariants()) {
            this.drawButton(graphics, x + 150, y + 105, 132, 24,
                    ClientTranslations.get("pet.dialog.variant", definition.variantLabel(variant)), true,
                    mouseX, mouseY, 0xffffd166);
        }
        // Without a variant button, the equip button moves up 20 pixels; `mouseClicked` computes
        // the same offset.
        final int equipY = this.definition.hasVariants() ? y + 136 : y + 116;
        this.drawButton(graphics, x + 150, equipY, 132, 26,
                ClientTranslations.get("pet.dialog.equip"), this.validName(), mouseX, mouseY, 0xff75f0a6);
        // The remove button appears only while a pet is saved as enabled.
        if (EmoteSelectPreferences.petEnabled()) {
            this.drawButton(graphics, x + 18, y + 166, 112, 25,
                    ClientTranslations.get("pet.dialog.remove"), true, mouseX, mouseY, 0xffff6b75);
        }
        this.drawButton(graphics, x + 170, y + 166, 112, 25,
                ClientTranslations.get("common.back"), true, mouseX, mouseY, 0xff65c7ff);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean repeated) {
        // Only button 1 is handled here; all other buttons go to the superclass.
        if (event.button() != 1) { return super.mouseClicked(event, repeated); }
        final int x = (this.width - 300) / 2;
        final int y = (this.height - 210) / 2;
        // Any handled click sets focus by hit-testing the name field, so a click elsewhere
        // unfocuses it.
        this.nameFocused = inside(
                event.x(),
                event.y(),
                x + 150,
                y + 67,
                132,
                22);
        if (this.definition.hasVariants() && inside(event.x(), event.y(), x + 150, y + 105,
                132, 24)) {
            this.cycleVariant();
            return true;
        }
        final int equipY = this.definition.hasVariants() ? y + 136 : y + 116;
        // Saves only when the name is valid; a click on a disabled equip button falls through and
        // is consumed.
        if (inside(event.x(), event.y(), x + 150, equipY, 132, 26)
                && this.validName()) {
            EmoteSelectPreferences.setPet(this.definition.id(), this.name, this.variant);
            TreeAppearanceManager.markLocalDirty();
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        if (EmoteSelectPreferences.petEnabled()
                && inside(event.x(), event.y(), x + 18, y + 166, 112, 25)) {
            EmoteSelectPreferences.clearPet();
            TreeAppearanceManager.markLocalDirty();
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        if (inside(event.x(), event.y(), x + 170, y + 166, 112, 25)) {
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        // Every handled click is consumed, even one that hits nothing.
        return true;
    }

    @Override
    public boolean charTyped(final CharacterEvent event) {
        // Caps the name at 16 UTF-16 characters and accepts only characters allowed in chat.
        if (this.nameFocused && this.name.length() < 16 && event.isAllowedChatCharacter()) {
            this.name += event.codepointAsString();
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // Key code 41 goes back without saving, whatever has focus.
        if (event.key() == 41) {
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        if (this.nameFocused && event.key() == 42 && !this.name.isEmpty()) {
            // Removes the last code point rather than the last char, so a surrogate pair is
            // deleted whole.
            this.name = this.name.substring(0, this.name.offsetByCodePoints(this.name.length(), -1));
            return true;
        }
        // Key code 40 saves just as the equip button does, whether or not the field is focused.
        if (event.key() == 40 && this.validName()) {
            EmoteSelectPreferences.setPet(this.definition.id(), this.name, this.variant);
            TreeAppearanceManager.markLocalDirty();
            Minecraft.getInstance().gui.setScreen(this.parent);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Measures the trimmed length, e.g. "  ab " trims to 2 characters and is rejected, but the
     * untrimmed name is what gets saved.
     */
    private boolean validName() {
        final int length = this.name.trim().length();
        return length >= 3 && length <= 16;
    }

    private void cycleVariant() {
        final List<String> variants = this.definition.variants();
        if (variants.isEmpty()) { return; }
        // An unknown current variant gives index -1, so the cycle starts at the first entry; the
        // last entry wraps to index 0.
        final int current = variants.indexOf(this.variant);
        this.variant = variants.get((current + 1) % variants.size());
        if (this.preview != null) { this.definition.applyVariant(this.preview, this.variant); }
    }

    private void drawButton(
            final GuiGraphicsExtractor graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final String text,
            final boolean enabled,
            final int mouseX,
            final int mouseY,
            final int accent) {
        // Disabled buttons never show hover and get dimmed colors and outline.
        final boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        graphics.fill(x, y, x + width, y + height,
                enabled ? hovered ? 0xee263246 : 0xcc171c29 : 0x66171c29);
        graphics.outline(x, y, width, height, enabled ? accent : 0x554b5875);
        // Text wider than the button minus a 10-pixel margin is cut to leave room for the
        // ellipsis; `Math.max` keeps the width non-negative on very narrow buttons.
        final String visibleText = this.font.width(text) <= width - 10 ? text
                : this.font.plainSubstrByWidth(text, Math.max(0,
                width - 10 - this.font.width("..."))) + "...";
        graphics.centeredText(this.font, visibleText, x + width / 2, y + 9,
                enabled ? 0xffffffff : 0xff667087);
    }

    private static boolean inside(
            final double mouseX,
            final double mouseY,
            final int x,
            final int y,
            final int width,
            final int height) {
        // Half-open test: the right and bottom edges are outside, e.g. x 150 with width 132 covers
        // 150 up to 281.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }
}
