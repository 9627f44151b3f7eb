/*
 * Decides which skin is drawn for a player: the local player's override first, then a skin synced
 * for that player's UUID, otherwise the skin passed in. The local override can come from a library
 * skin file, a remote texture or raw image bytes. Its id string is kept so that screens can ask
 * which one is active. Synced skins are kept per UUID in a map. The library's active mark is read
 * lazily on the first lookup and is updated on every apply or clear, so the chosen library skin is
 * restored the next time the class loads.
 */
package com.example.emoteselect.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class TreeSkinOverrideService {
    /**
     * Skin returned for the local player while set; null means there is no override.
     */
    private static PlayerSkin overrideSkin;
    /**
     * Identifies the override: the skin file path for library skins, "remote:" plus the id for
     * remote and instant ones, and empty when there is none.
     */
    private static String activeId = "";
    /**
     * Becomes true once the library mark has been scanned or the override has been set or cleared,
     * so ensureLoaded scans at most once.
     */
    private static boolean loadedActiveSkin;
    /**
     * Skins received for players by UUID; these are consulted only after the local override.
     */
    private static final Map<UUID, PlayerSkin> syncedSkins = new HashMap<>();

    private TreeSkinOverrideService() {
    }

    public static PlayerSkin skinForLocalPlayer(PlayerSkin original) {
        Minecraft client = Minecraft.getInstance();
        // Before a player exists there is no UUID to match, so the original skin is used.
        if (client.player == null) {
            return original;
        }
        return skinForPlayer(client.player.getGameProfile().id(), original);
    }

    public static PlayerSkin skinForPlayer(UUID playerUuid, PlayerSkin original) {
        if (playerUuid == null) {
            return original;
        }
        ensureLoaded();

        Minecraft client = Minecraft.getInstance();
        // The override applies only to the local player, and for that player it wins over any
        // synced skin.
        if (overrideSkin != null && client.isLocalPlayer(playerUuid)) {
            return overrideSkin;
        }

        PlayerSkin synced = syncedSkins.get(playerUuid);
        if (synced != null) {
            return synced;
        }

        return original;
    }

    public static boolean applyLocal(TreeSkinLibrary.TreeSkin skin) {
        if (skin == null) {
            return false;
        }
        Identifier texture = LocalSkinTextureCache.texture(skin.file());
        if (texture == null) {
            System.err.println("[TreeClient/Skins] Local skin override failed: texture registration failed for " + skin.file());
            return false;
        }

        // setOverride clears the library's active mark, so this skin is marked active again only
        // after that call.
        setOverride(skin.file().toString(), texture, skin.slim());
        TreeSkinLibrary.setActive(skin, TreeUserStorage.skins("library"));
        return true;
    }

    public static boolean applyRemote(String id, Identifier texture, boolean slim) {
        if (id == null || id.isBlank() || texture == null) {
            return false;
        }
        // Remote and instant overrides share the "remote:" prefix, so isActiveRemote matches
        // either kind.
        setOverride("remote:" + id, texture, slim);
        return true;
    }

    public static boolean applySynced(UUID playerUuid, byte[] bytes, boolean slim) {
        if (playerUuid == null || bytes == null || bytes.length == 0) {
            return false;
        }
        // The texture key depends only on the UUID, so every sync for the same player registers
        // under the same name.
        Identifier texture = LocalSkinTextureCache.texture("synced_" + playerUuid, bytes);
        if (texture == null) {
            System.err.println("[TreeClient/Skins] Synced skin failed: texture registration failed for " + playerUuid);
            return false;
        }
        PlayerModelType model = slim ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        ClientAsset.ResourceTexture body = new ClientAsset.ResourceTexture(texture, texture);
        // A synced skin has only a body texture, with no cape or elytra, and it changes neither
        // activeId nor the library mark.
        syncedSkins.put(playerUuid, PlayerSkin.insecure(body, null, null, model));
        System.out.println("[TREE_SKIN] Fast sync skin updated for " + playerUuid);
        return true;
    }

    public static boolean applyInstant(String id, byte[] bytes, boolean slim) {
        if (id == null || id.isBlank() || bytes == null || bytes.length == 0) {
            return false;
        }
        // Like applyRemote, but the bytes are registered first under a key prefixed instant_.
        Identifier texture = LocalSkinTextureCache.texture("instant_" + id, bytes);
        if (texture == null) {
            System.err.println("[TreeClient/Skins] Instant skin override failed: texture registration failed for " + id);
            return false;
        }
        setOverride("remote:" + id, texture, slim);
        return true;
    }

    public static void clearSynced(UUID playerUuid) {
        if (playerUuid != null) {
            syncedSkins.remove(playerUuid);
        }
    }

    public static void clear() {
        clearLocalOnly();
        TreeSkinLibrary.setActive(null, TreeUserStorage.skins("library"));
        System.out.println("[TreeClient/Skins] Disabled Tree local skin override");
    }

    public static void clearLocalOnly() {
        overrideSkin = null;
        activeId = "";
        // Marking the state as loaded stops the next lookup from restoring the library's active
        // skin.
        loadedActiveSkin = true;
    }

    public static boolean isActive(TreeSkinLibrary.TreeSkin skin) {
        ensureLoaded();
        // Compares against the file path string stored by applyLocal; a blank activeId matches
        // nothing.
        return skin != null && !activeId.isBlank() && activeId.equals(skin.file().toString());
    }

    public static boolean isActiveRemote(String id) {
        ensureLoaded();
        return id != null && !id.isBlank() && activeId.equals("remote:" + id);
    }

    private static void ensureLoaded() {
        if (loadedActiveSkin) {
            return;
        }
        loadedActiveSkin = true;
        // The flag is set before scanning, so a library with no usable active skin is not
        // rescanned on every lookup; the first active skin that applies ends the loop.
        for (TreeSkinLibrary.TreeSkin skin : TreeSkinLibrary.list(TreeUserStorage.skins("library"), false)) {
            if (skin.active() && applyLocal(skin)) {
                break;
            }
        }
    }

    private static void setOverride(String id, Identifier texture, boolean slim) {
        PlayerModelType model = slim ? PlayerModelType.SLIM : PlayerModelType.WIDE;
        ClientAsset.ResourceTexture body = new ClientAsset.ResourceTexture(texture, texture);
        overrideSkin = PlayerSkin.insecure(body, null, null, model);
        activeId = id;
        // A remote or instant skin must not leave a library skin marked active for the next start
        // (applyLocal marks its own skin again right after).
        TreeSkinLibrary.setActive(null, TreeUserStorage.skins("library"));
        loadedActiveSkin = true;
        System.out.println("[TreeClient/Skins] Applied local skin override: " + id);
        System.out.println("[TreeClient/Skins] Invalidating player skin cache");
        System.out.println("[TreeClient/Skins] Model: " + model.getSerializedName());
        System.out.println("[TreeClient/Skins] Texture registered: " + texture);
    }
}
