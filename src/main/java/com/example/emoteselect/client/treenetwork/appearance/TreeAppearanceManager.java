/*
 * Publishes the local player's appearance to the Tree Network after a short delay. markLocalDirty
 * records when something changed, and tick, called repeatedly, waits until 250 ms have passed
 * since the latest change. tick then hands a fresh snapshot to TreeNetworkManager. snapshotLocal
 * reads the enabled cosmetics, pet and nametag settings from EmoteSelectPreferences and turns them
 * into a TreeAppearanceState, whose constructor then drops any id that fails validation.
 */
package com.example.emoteselect.client.treenetwork.appearance;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ClientEmoteState;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;

public final class TreeAppearanceManager {
    /**
     * Counter shared by the whole process; each snapshot takes the next value (the first is 1), so
     * later snapshots carry higher revisions.
     */
    private static final AtomicLong REVISION = new AtomicLong();
    /**
     * Zero means nothing is pending. It is volatile so that a timestamp written by markLocalDirty
     * on one thread is seen by tick on another.
     */
    private static volatile long lastRequestMillis;

    private TreeAppearanceManager() {
    }

    public static void markLocalDirty() {
        lastRequestMillis = System.currentTimeMillis();
    }

    public static void tick(Minecraft client) {
        long requested = lastRequestMillis;
        if (requested <= 0 || System.currentTimeMillis() - requested < 250L) {
            return;
        }
        // Debounce: publish once 250 ms have passed since the last local change,
        // so a burst of edits results in a single publication.
        lastRequestMillis = 0L;
        TreeNetworkManager.instance().publishLocalAppearance(snapshotLocal(client));
    }

    public static TreeAppearanceState snapshotLocal(Minecraft client) {
        UUID uuid = client.player == null ? new UUID(0L, 0L) : client.player.getUUID();
        Set<EmoteType> enabled = EmoteSelectPreferences.enabledCosmetics();
        List<String> cosmetics = new ArrayList<>();
        String aura = "";
        String particle = "";
        String nametag = "";
        // Sorting by ordinal fixes the visiting order. When several aura, particle or nametag
        // cosmetics are enabled, the one with the highest ordinal wins, because each match
        // overwrites the last. A type that fits several categories lands in the first branch it
        // matches.
        for (EmoteType emote : enabled.stream().sorted(Comparator.comparingInt(Enum::ordinal)).toList()) {
            if (ClientEmoteState.isLegacyPetCosmetic(emote)) {
                continue;
            }
            if (ClientEmoteState.isAuraCosmetic(emote)) {
                aura = emote.id();
            } else if (ClientEmoteState.isParticleCosmetic(emote)) {
                particle = emote.id();
            } else if (ClientEmoteState.isNametagCosmetic(emote)) {
                nametag = emote.id();
            } else if (ClientEmoteState.isCosmetic(emote)) {
                cosmetics.add(emote.id());
            }
        }
        EmoteType arrowTrail = EmoteSelectPreferences.arrowTrailParticle();
        // The icon-and-frame nametag is used only when no nametag cosmetic is enabled.
        if (nametag.isBlank()) nametag = nametagCustomizationId();
        return new TreeAppearanceState(
                uuid,
                cosmetics,
                aura,
                particle,
                arrowTrail == null ? "" : arrowTrail.id(),
                nametag,
                EmoteSelectPreferences.petEnabled(),
                EmoteSelectPreferences.petId(),
                EmoteSelectPreferences.petName(),
                EmoteSelectPreferences.petVariant(),
                REVISION.incrementAndGet(),
                Instant.now()
        );
    }

    private static String nametagCustomizationId() {
        String icon = EmoteSelectPreferences.nametagIcon();
        String frame = EmoteSelectPreferences.nametagFrame();
        // A missing or "none" icon together with a missing or "none" frame means there is no
        // customization, so no nametag id is sent.
        if ((icon == null || icon.equals("none")) && (frame == null || frame.equals("none"))) {
            return "";
        }
        // Scales travel as integer thousandths: a scale of 1.25 becomes 1250 and 0.8 becomes 800.
        int nameScale = Math.round(EmoteSelectPreferences.nametagScale() * 1000.0F);
        int iconScale = Math.round(EmoteSelectPreferences.nametagIconScale() * 1000.0F);
        return "custom:" + encode(safe(icon)) + ":" + EmoteSelectPreferences.nametagIconPosition()
                + ":" + encode(safe(frame)) + ":" + nameScale + ":" + iconScale;
    }

    /**
     * The URL-safe alphabet avoids '+' and '/', which validId rejects. Without it, the whole
     * nametag id would be blanked when the state is built.
     */
    private static String encode(String value) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static String safe(String value) {
        // An invalid icon or frame id is sent as "none", so the encoded field always has a value.
        return TreeAppearanceState.validId(value) ? value : "none";
    }
}
