/*
 * Turns PNG bytes into registered dynamic textures with sanitised ids. It caches one id per
 * library file path, so each file is read and uploaded once until invalidated.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Registers skin PNGs as dynamic textures under emoteselect:skins/. A library file is read once;
 * bytes given under a key replace that key's texture.
 */
public final class LocalSkinTextureCache {
    /**
     * Keyed by absolute normalised path, so different spellings of one file share an entry. An
     * empty Optional records a failed read, which computeIfAbsent could not store as null.
     */
    private static final Map<Path, Optional<Identifier>> FILES = new ConcurrentHashMap<>();
    /**
     * Numbers file textures local_1, local_2 and so on; a re-read after invalidate gets a new
     * number and so a new id.
     */
    private static final AtomicInteger NEXT_FILE = new AtomicInteger();

    private LocalSkinTextureCache() {
    }

    /**
     * Null when the file cannot be read as an image; the failure is remembered too, as render
     * code asks every frame.
     */
    public static Identifier texture(Path png) {
        return FILES.computeIfAbsent(png.toAbsolutePath().normalize(), path -> {
            try {
                return Optional.ofNullable(texture("local_" + NEXT_FILE.incrementAndGet(), Files.readAllBytes(path)));
            } catch (IOException error) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** The file is read again on its next use, e.g. after it was deleted or replaced. */
    public static void invalidate(Path png) {
        FILES.remove(png.toAbsolutePath().normalize());
    }

    public static Identifier texture(String key, byte[] png) {
        // The key is lower-cased, and each character outside a-z, 0-9, '_', '.' and '-' becomes
        // '_', so "My Skin" becomes skins/my_skin. Keys that differ only in such characters share
        // an id.
        Identifier id = Identifier.fromNamespaceAndPath("emoteselect", "skins/" + key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_"));
        try {
            NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
            Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, image));
            return id;
        } catch (IOException error) {
            return null;
        }
    }
}
