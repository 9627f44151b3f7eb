/*
 * Holds one player's appearance as sent over the Tree Network, and normalizes every field on
 * construction. Ids that fail validId become empty strings, and the cosmetic list is filtered and
 * capped at MAX_COSMETICS. A pet counts as enabled only when it has both an id and a valid name.
 * fromJson reads the wire form and returns null instead of throwing when it is malformed.
 * storedPetId joins the pet id and variant back into the combined form that fromJson can split.
 */
package com.example.emoteselect.client.treenetwork.appearance;

import com.example.emoteselect.client.treenetwork.TreeNetworkProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public record TreeAppearanceState(
        UUID minecraftUuid,
        List<String> cosmetics,
        String aura,
        String particle,
        String arrowtrail,
        String nametag,
        boolean petEnabled,
        String petId,
        String petName,
        String petVariant,
        long revision,
        Instant updatedAt
) {
    public static final TreeAppearanceState EMPTY = empty(new UUID(0L, 0L));

    public TreeAppearanceState {
        // Invalid ids are filtered out before the limit, so they do not use up any of the 24
        // slots. The resulting list cannot be modified.
        cosmetics = cosmetics == null
                ? List.of()
                : List.copyOf(cosmetics.stream()
                .filter(TreeAppearanceState::validId)
                .limit(TreeNetworkProtocol.MAX_COSMETICS)
                .toList());
        aura = clean(aura);
        particle = clean(particle);
        arrowtrail = clean(arrowtrail);
        nametag = clean(nametag);
        petId = clean(petId);
        // The name is trimmed and kept only if it then has 3 to 16 characters: "  Rex " becomes
        // "Rex", while "Al" becomes empty.
        petName = validPetName(petName) ? petName.trim() : "";
        petVariant = clean(petVariant);
        // This runs after petId and petName are cleaned, so an invalid id or a rejected name turns
        // the pet off.
        petEnabled = petEnabled && !petId.isEmpty() && !petName.isEmpty();
        updatedAt = updatedAt == null ? Instant.now() : updatedAt;
    }

    /**
     * For example, "minecraft:aura.fire" passes, while "a..b", "x/y" and any string longer than
     * 192 characters fail. Character.isLetterOrDigit also accepts non-ASCII letters and digits.
     */
    public static boolean validId(String id) {
        if (id == null || id.isBlank() || id.length() > TreeNetworkProtocol.MAX_ID_LENGTH
                || id.indexOf('/') >= 0 || id.indexOf('\\') >= 0 || id.contains("..")
                || id.contains("://")) {
            return false;
        }
        return id.chars().allMatch(ch -> ch == '_' || ch == '-' || ch == ':' || ch == '.'
                || Character.isLetterOrDigit(ch));
    }

    public static boolean validPetName(String name) {
        return name != null && name.trim().length() >= 3 && name.trim().length() <= 16;
    }

    public static TreeAppearanceState fromJson(JsonObject json) {
        if (json == null) return null;
        try {
            UUID uuid = UUID.fromString(string(json, "minecraft_uuid"));
            List<String> cosmetics = new ArrayList<>();
            if (json.has("cosmetic_ids") && json.get("cosmetic_ids").isJsonArray()) {
                JsonArray array = json.getAsJsonArray("cosmetic_ids");
                // Reading stops once 24 valid ids are collected. A non-string element makes
                // getAsString throw, and the catch below then rejects the whole object.
                for (int i = 0; i < array.size() && cosmetics.size() < TreeNetworkProtocol.MAX_COSMETICS; i++) {
                    String id = array.get(i).getAsString();
                    if (validId(id)) cosmetics.add(id);
                }
            }
            String petId = string(json, "pet_id");
            String petVariant = string(json, "pet_variant");
            // Combined pet ids are split at the first colon only when no separate variant is
            // given. "wolf:black" becomes id "wolf" with variant "black", and "a:b:c" gives "a"
            // and "b:c". A leading colon (index 0) is not split.
            int variantSeparator = petId.indexOf(':');
            if (petVariant.isEmpty() && variantSeparator > 0) {
                petVariant = petId.substring(variantSeparator + 1);
                petId = petId.substring(0, variantSeparator);
            }
            return new TreeAppearanceState(
                    uuid, cosmetics,
                    string(json, "aura_id"), string(json, "particle_id"),
                    string(json, "arrowtrail_id"), string(json, "nametag_id"),
                    booleanValue(json, "pet_enabled"), petId, string(json, "pet_name"), petVariant,
                    longValue(json, "revision", 0L), instant(string(json, "updated_at"))
            );
        } catch (RuntimeException ignored) {
            // A missing or malformed minecraft_uuid also ends here, because UUID.fromString
            // rejects the empty string returned by string().
            return null;
        }
    }

    public String storedPetId() {
        // Reverses the split in fromJson: id "wolf" with variant "black" gives "wolf:black".
        return petVariant.isEmpty() ? petId : petId + ":" + petVariant;
    }

    public static TreeAppearanceState empty(UUID uuid) {
        return new TreeAppearanceState(uuid == null ? new UUID(0L, 0L) : uuid, List.of(),
                "", "", "", "", false, "", "", "", 0L, Instant.EPOCH);
    }

    private static String clean(String id) {
        return validId(id) ? id : "";
    }

    private static String string(JsonObject json, String key) {
        // An absent key and a JSON null both read as "".
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static long longValue(JsonObject json, String key, long fallback) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsLong() : fallback;
    }

    private static boolean booleanValue(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() && json.get(key).getAsBoolean();
    }

    private static Instant instant(String value) {
        try {
            // A blank or unparsable timestamp becomes EPOCH. The constructor replaces only null,
            // so EPOCH is kept.
            return value == null || value.isBlank() ? Instant.EPOCH : Instant.parse(value);
        } catch (RuntimeException ignored) {
            return Instant.EPOCH;
        }
    }
}
