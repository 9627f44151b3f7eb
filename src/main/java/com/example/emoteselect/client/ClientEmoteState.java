/*
 * Tracks client-side emote state per entity id in two concurrent maps: one map holds at most one
 * non-cosmetic emote per entity, and the other holds a map of cosmetics per entity, keyed by type.
 * play() adds or replaces entries and evicts conflicting cosmetics from the same group. The
 * getters check expiry lazily against the game time they are given and remove expired entries as
 * they read. withPreviewCosmetic sets a thread-local preview that overrides the stored state for
 * one entity id on the calling thread, and capturePreview copies that preview into a weak map
 * keyed by render state so later lookups by that state still see it.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.render.HotdogAnimatable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** Client-side visual emote state for all rendered players. */
public final class ClientEmoteState {
    /**
     * Holds at most one non-cosmetic emote per entity id; play() replaces any earlier one.
     */
    private static final Map<Integer, ActiveEmote> ACTIVE = new ConcurrentHashMap<>();
    /**
     * An entity may hold several cosmetics at once, but play() keeps at most one per exclusive
     * group (nametag styles, wings, the slime/rabbit pets, duck pets, auras). An entity with
     * nothing left has no entry at all, and the getters treat a missing entry as empty.
     */
    private static final Map<Integer, Map<EmoteType, ActiveEmote>> COSMETICS = new ConcurrentHashMap<>();
    /**
     * Set only while withPreviewCosmetic runs its renderer and visible only to that thread; null
     * at all other times.
     */
    private static final ThreadLocal<PreviewAppearance> PREVIEW_APPEARANCE = new ThreadLocal<>();
    /**
     * Weak keys let a render state that is no longer referenced elsewhere drop out of the map; the
     * synchronized wrapper is needed because WeakHashMap itself is not thread-safe.
     */
    private static final Map<AvatarRenderState, PreviewAppearance> EXTRACTED_PREVIEWS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ClientEmoteState() {
    }

    /**
     * @param entityId the entity id
     * @param emote the emote
     * @param gameTime the game time
     */
    public static void play(int entityId, EmoteType emote, long gameTime) {
        // Settings are loaded once here and stored with the start tick, so expiry checks use the
        // duration and infinite flag that applied at play time.
        ActiveEmote active = new ActiveEmote(emote, EmoteSettings.load(emote), gameTime);
        if (isCosmetic(emote)) {
            // The inner map is created lazily, on the first cosmetic played for this entity.
            Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.computeIfAbsent(entityId, ignored -> new ConcurrentHashMap<>());
            if (isNametagStyleCosmetic(emote)) {
                cosmetics.keySet().removeIf(ClientEmoteState::isNametagStyleCosmetic);
            }
            if (isWingCosmetic(emote)) {
                // Each group check removes the other members of that group; for example, playing
                // VOID_WING while LAVA_WINGS is held drops LAVA_WINGS. Cosmetics outside every
                // group, such as STROHHUT or particle cosmetics, pile up.
                cosmetics.keySet().removeIf(current -> current != emote && isWingCosmetic(current));
            }
            if (isExclusivePetCosmetic(emote)) {
                cosmetics.keySet().removeIf(current -> current != emote && isExclusivePetCosmetic(current));
            }
            if (isDuckPetCosmetic(emote)) {
                cosmetics.keySet().removeIf(current -> current != emote && isDuckPetCosmetic(current));
            }
            if (isAuraCosmetic(emote)) {
                cosmetics.keySet().removeIf(current -> current != emote && isAuraCosmetic(current));
            }
            // Replaying a type that is already held overwrites its entry, which restarts its start
            // tick.
            cosmetics.put(emote, active);
        } else {
            ACTIVE.put(entityId, active);
        }
        // Resets the animation under the combined id from renderId, so a replayed emote starts
        // again from its first frame.
        HotdogAnimatable.INSTANCE.resetAnimation(renderId(entityId, emote));
    }

    /**
     * @param entityId the entity id
     */
    public static void stop(int entityId) {
        // Clears both the emote and every cosmetic, whereas stopActive leaves the cosmetics in
        // place.
        ACTIVE.remove(entityId);
        COSMETICS.remove(entityId);
    }

    /**
     * @param entityId the entity id
     */
    public static void stopActive(int entityId) {
        ACTIVE.remove(entityId);
    }

    /**
     * @param entityId the entity id
     * @param emote the emote
     */
    public static void stop(int entityId, EmoteType emote) {
        if (isCosmetic(emote)) {
            Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
            if (cosmetics != null) {
                cosmetics.remove(emote);
                // Removing the empty inner map keeps the rule that a missing entry means no
                // cosmetics.
                if (cosmetics.isEmpty()) COSMETICS.remove(entityId);
            }
        } else {
            ACTIVE.remove(entityId);
        }
    }

    /**
     * @param entityId the entity id
     * @param gameTime the game time
     * @return the active emote
     */
    public static ActiveEmote get(int entityId, long gameTime) {
        // While a preview targets this entity, its normal emote is hidden so that only the preview
        // cosmetic shows.
        if (previewFor(entityId) != null) return null;
        ActiveEmote emote = ACTIVE.get(entityId);
        // An emote expires once more than durationTicks have passed: with start 100 and duration
        // 40, it is still returned at 140 (elapsed 40 is not > 40) and removed at 141. Infinite
        // emotes never expire.
        if (emote != null && !emote.settings().infinite() && gameTime - emote.startTick() > emote.settings().durationTicks()) {
            ACTIVE.remove(entityId);
            return null;
        }
        return emote;
    }

    /**
     * @param entityId the entity id
     * @return the snapshot
     */
    public static Snapshot snapshot(int entityId) {
        Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
        // Copies the inner map so later play/stop calls do not alter the snapshot; an entity
        // without cosmetics gets an empty immutable map.
        return new Snapshot(ACTIVE.get(entityId), cosmetics == null ? Map.of() : new HashMap<>(cosmetics));
    }

    /**
     * @param entityId the entity id
     * @param snapshot the snapshot
     */
    public static void restore(int entityId, Snapshot snapshot) {
        // A null emote or an empty cosmetic map clears the entry rather than storing an empty
        // value, which keeps the missing-means-none rule. The cosmetics are copied into a new
        // concurrent map so the snapshot's map is not shared.
        if (snapshot.active() == null) ACTIVE.remove(entityId);
        else ACTIVE.put(entityId, snapshot.active());
        if (snapshot.cosmetics().isEmpty()) COSMETICS.remove(entityId);
        else COSMETICS.put(entityId, new ConcurrentHashMap<>(snapshot.cosmetics()));
    }

    /**
     * @param entityId the entity id
     * @param gameTime the game time
     * @return the cosmetic
     */
    public static ActiveEmote getCosmetic(int entityId, long gameTime) {
        PreviewAppearance preview = previewFor(entityId);
        if (preview != null) {
            // A preview holds at most one cosmetic, so the first value is that cosmetic, or null
            // for an empty preview.
            return preview.cosmetics().values().stream().findFirst().orElse(null);
        }

        Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
        if (cosmetics == null || cosmetics.isEmpty()) return null;
        // Takes whatever value the map's iteration yields first, which ConcurrentHashMap does not
        // tie to any particular type. Only that one entry is checked for expiry.
        ActiveEmote emote = cosmetics.values().iterator().next();
        if (emote != null && !emote.settings().infinite() && gameTime - emote.startTick() > emote.settings().durationTicks()) {
            stop(entityId, emote.type());
            return null;
        }
        return emote;
    }

    /**
     * @param entityId the entity id
     * @param type the type
     * @param gameTime the game time
     * @return the cosmetic
     */
    public static ActiveEmote getCosmetic(int entityId, EmoteType type, long gameTime) {
        PreviewAppearance preview = previewFor(entityId);
        if (preview != null) {
            // Under a preview, only the preview's cosmetic is visible; any other type returns null
            // even if it is stored for the entity.
            return preview.cosmetics().get(type);
        }

        Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
        if (cosmetics == null) return null;
        ActiveEmote emote = cosmetics.get(type);
        if (emote != null && !emote.settings().infinite() && gameTime - emote.startTick() > emote.settings().durationTicks()) {
            stop(entityId, type);
            return null;
        }
        return emote;
    }

    /**
     * @param entityId the entity id
     * @param type the type
     * @param gameTime the game time
     * @return whether the real cosmetic is active
     */
    public static boolean isRealCosmeticActive(int entityId, EmoteType type, long gameTime) {
        PreviewAppearance preview = previewFor(entityId);
        if (preview != null) {
            // Under a preview for this entity, the answer comes from the preview map, not from the
            // stored cosmetics.
            return preview.cosmetics().containsKey(type);
        }

        Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
        if (cosmetics == null) return false;
        ActiveEmote emote = cosmetics.get(type);
        if (emote == null) return false;
        if (!emote.settings().infinite() && gameTime - emote.startTick() > emote.settings().durationTicks()) {
            stop(entityId, type);
            return false;
        }
        return true;
    }

    /**
     * @param entityId the entity id
     * @param gameTime the game time
     * @return the cosmetics
     */
    public static Collection<ActiveEmote> getCosmetics(int entityId, long gameTime) {
        PreviewAppearance preview = previewFor(entityId);
        if (preview != null) {
            return preview.cosmetics().values();
        }

        Map<EmoteType, ActiveEmote> cosmetics = COSMETICS.get(entityId);
        if (cosmetics == null || cosmetics.isEmpty()) return Collections.emptyList();
        // Removing entries through stop during this loop is allowed because ConcurrentHashMap
        // iterators are weakly consistent. stop may also drop the whole inner map, so the map is
        // read again afterwards.
        for (ActiveEmote emote : cosmetics.values()) {
            if (!emote.settings().infinite() && gameTime - emote.startTick() > emote.settings().durationTicks()) {
                stop(entityId, emote.type());
            }
        }
        cosmetics = COSMETICS.get(entityId);
        // Returns the values of a fresh HashMap, so the caller's collection does not follow later
        // play/stop calls.
        return cosmetics == null ? Collections.emptyList() : new HashMap<>(cosmetics).values();
    }

    /**
     * @param entityId the entity id
     * @param emote the emote
     * @return the render id
     */
    public static int renderId(int entityId, EmoteType emote) {
        // Combines the entity id and the enum ordinal; for example, entity 2 with ordinal 5 gives
        // 2 * 31 + 5 = 67.
        return entityId * 31 + emote.ordinal();
    }

    /**
     * Renders a temporary local-only cosmetic appearance for UI previews.
     * @param entityId the entity id
     * @param cosmetic the cosmetic
     * @param gameTime the game time
     * @param renderer the renderer
     */
    public static void withPreviewCosmetic(int entityId, EmoteType cosmetic, long gameTime, Runnable renderer) {
        if (renderer == null) return;
        // A null or non-cosmetic type yields an empty preview. That empty preview still hides the
        // entity's real emote and cosmetics while the renderer runs, because previewFor still
        // finds it.
        Map<EmoteType, ActiveEmote> cosmetics = cosmetic == null || !isCosmetic(cosmetic)
                ? Map.of()
                : Map.of(cosmetic, new ActiveEmote(cosmetic, EmoteSettings.load(cosmetic), gameTime));
        // Saving the outer preview lets nested calls put it back afterwards.
        PreviewAppearance previous = PREVIEW_APPEARANCE.get();
        PREVIEW_APPEARANCE.set(new PreviewAppearance(entityId, cosmetics));
        try {
            renderer.run();
        } finally {
            // Runs in finally, so an exception from the renderer still restores or clears the
            // thread-local.
            if (previous == null) PREVIEW_APPEARANCE.remove();
            else PREVIEW_APPEARANCE.set(previous);
        }
    }

    /** Copies thread-local preview appearance into an extraction state. */
    public static void capturePreview(AvatarRenderState state) {
        if (state == null) return;
        // Stores a preview only when called inside withPreviewCosmetic's renderer for the same
        // entity id; in any other case it does nothing.
        PreviewAppearance preview = previewFor(state.id);
        if (preview != null) EXTRACTED_PREVIEWS.put(state, preview);
    }

    public static boolean isPreview(AvatarRenderState state) {
        // Stays true for a captured state until that state object is collected and leaves the weak
        // map.
        return state != null && EXTRACTED_PREVIEWS.containsKey(state);
    }

    public static Collection<ActiveEmote> getCosmetics(AvatarRenderState state, long gameTime) {
        PreviewAppearance preview = state == null ? null : EXTRACTED_PREVIEWS.get(state);
        // A null state falls back to id Integer.MIN_VALUE. The fallback still consults the
        // thread-local preview through the id-based getter.
        return preview == null ? getCosmetics(state == null ? Integer.MIN_VALUE : state.id, gameTime) : preview.cosmetics().values();
    }

    public static ActiveEmote getCosmetic(AvatarRenderState state, EmoteType type, long gameTime) {
        PreviewAppearance preview = state == null ? null : EXTRACTED_PREVIEWS.get(state);
        return preview == null ? getCosmetic(state == null ? Integer.MIN_VALUE : state.id, type, gameTime) : preview.cosmetics().get(type);
    }

    private static PreviewAppearance previewFor(int entityId) {
        PreviewAppearance preview = PREVIEW_APPEARANCE.get();
        // Matches on entity id, so other entities rendered on the same thread still show their
        // real state.
        return preview != null && preview.entityId() == entityId ? preview : null;
    }

    /**
     * @param emote the emote
     * @return whether the emote is a cosmetic
     */
    public static boolean isCosmetic(EmoteType emote) {
        // Decides which map play and stop use: cosmetics go into COSMETICS, everything else into
        // ACTIVE.
        return emote == EmoteType.HUHN_COSMETIC
                || emote == EmoteType.STROHHUT
                || emote == EmoteType.ASTRONAUTEN_HUT
                || emote == EmoteType.ROTE_JACKE
                || emote == EmoteType.TWO_D
                || emote == EmoteType.LAVA_WINGS
                || emote == EmoteType.ENGEL_FLUEGEL
                || emote == EmoteType.VOID_WING
                || emote == EmoteType.BEE_PET
                || emote == EmoteType.SCHILDKROETEN_PET
                || emote == EmoteType.SLIME_PET
                || emote == EmoteType.KANINCHEN_PET
                || isDuckPetCosmetic(emote)
                || emote == EmoteType.ENGELS_RING
                || emote == EmoteType.VOID_HALO
                || isParticleCosmetic(emote)
                || isAuraCosmetic(emote)
                || isNametagCosmetic(emote);
    }

    public static boolean isDuckPetCosmetic(EmoteType emote) {
        return emote == EmoteType.DUCK_PET || emote == EmoteType.DUCK_PET_YELLOW;
    }

    public static boolean isLegacyPetCosmetic(EmoteType emote) {
        return emote == EmoteType.BEE_PET
                || emote == EmoteType.SCHILDKROETEN_PET
                || emote == EmoteType.SLIME_PET
                || emote == EmoteType.KANINCHEN_PET
                || isDuckPetCosmetic(emote);
    }

    public static boolean isParticleCosmetic(EmoteType emote) {
        // Matches particle cosmetics by the id() prefix rather than by listing them, so any type
        // whose id starts with "particle_" counts as a cosmetic.
        return emote != null && emote.id().startsWith("particle_");
    }

    public static boolean isAuraCosmetic(EmoteType emote) {
        return emote == EmoteType.AURA_CHARGED_CREEPER
                || emote == EmoteType.AURA_WITHER
                || emote == EmoteType.AURA_BLAZE
                || emote == EmoteType.AURA_RAINBOW
                || emote == EmoteType.AURA_ENCHANTMENT_GLINT;
    }

    public static EmoteType[] auraCosmetics() {
        // Returns a new array on each call, so callers may change it.
        return new EmoteType[]{
                EmoteType.AURA_CHARGED_CREEPER,
                EmoteType.AURA_WITHER,
                EmoteType.AURA_BLAZE,
                EmoteType.AURA_RAINBOW,
                EmoteType.AURA_ENCHANTMENT_GLINT
        };
    }

    public static boolean isWingCosmetic(EmoteType emote) {
        return emote == EmoteType.LAVA_WINGS
                || emote == EmoteType.ENGEL_FLUEGEL
                || emote == EmoteType.VOID_WING;
    }

    public static boolean isExclusivePetCosmetic(EmoteType emote) {
        return emote == EmoteType.SLIME_PET
                || emote == EmoteType.KANINCHEN_PET;
    }

    public static boolean isNametagCosmetic(EmoteType emote) {
        return isNametagStyleCosmetic(emote) || isNametagModifierCosmetic(emote);
    }

    public static boolean isNametagStyleCosmetic(EmoteType emote) {
        // Styles are the NAMETAG_ names minus the modifiers; NAMETAG_FLIPPING starts with NAMETAG_
        // but is a modifier, so it is not a style. play() keeps only one style but lets modifiers
        // pile up.
        return emote != null && emote.name().startsWith("NAMETAG_") && !isNametagModifierCosmetic(emote);
    }

    public static boolean isNametagModifierCosmetic(EmoteType emote) {
        // && binds tighter than ||, so the null check guards only the prefix test.
        return emote == EmoteType.NAMETAG_FLIPPING || emote != null && emote.name().startsWith("NAMETAG_MOD_");
    }

    public static EmoteType[] nametagCosmetics() {
        // Returns the types in EmoteType declaration order, as a new array on each call.
        return Arrays.stream(EmoteType.values())
                .filter(ClientEmoteState::isNametagCosmetic)
                .toArray(EmoteType[]::new);
    }

    /**
     * @param active the active
     * @param cosmetics the cosmetics
     */
    public record Snapshot(ActiveEmote active, Map<EmoteType, ActiveEmote> cosmetics) {}

    private record PreviewAppearance(int entityId, Map<EmoteType, ActiveEmote> cosmetics) {
        private PreviewAppearance {
            // Turns null into an empty map and otherwise makes an immutable copy, so the preview
            // cannot change while the renderer runs. Map.copyOf throws on null keys or values.
            cosmetics = cosmetics == null ? Map.of() : Map.copyOf(cosmetics);
        }
    }
}
