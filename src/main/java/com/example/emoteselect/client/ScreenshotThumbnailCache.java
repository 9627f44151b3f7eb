/*
 * Reads a PNG, samples it down to the requested width and height by nearest pixel, and registers
 * the result as a dynamic texture. The identifier, or the failure, is remembered under a key made
 * of the normalized absolute path and the size.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Screenshots scaled down to the size asked for, made once per file and size and kept as
 * textures; an unreadable file is remembered as failed.
 */
public final class ScreenshotThumbnailCache {
    /**
     * An empty Optional marks a file that failed, so it is never read again.
     */
    private static final Map<String, Optional<Identifier>> THUMBNAILS = new ConcurrentHashMap<>();
    /**
     * Counter that keeps each registered texture path unique.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    private ScreenshotThumbnailCache() {
    }

    public static Identifier texture(Path png, int w, int h) {
        // The size is part of the key, so the same file at another size gets its own texture.
        return THUMBNAILS.computeIfAbsent(png.toAbsolutePath().normalize() + "@" + w + "x" + h, key -> {
            try (InputStream in = Files.newInputStream(png); NativeImage source = NativeImage.read(in)) {
                NativeImage thumbnail = new NativeImage(w, h, false);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Nearest-neighbour sampling: a 1920-pixel-wide source at w 960 reads
                        // source x 20 for thumbnail x 10. The aspect ratio is not kept.
                        thumbnail.setPixel(x, y, source.getPixel(x * source.getWidth() / w, y * source.getHeight() / h));
                    }
                }
                Identifier id = Identifier.fromNamespaceAndPath("emoteselect", "screenshots/thumbnail_" + NEXT.incrementAndGet());
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, thumbnail));
                return Optional.of(id);
            } catch (Exception error) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}
