/*
 * Keeps two maps keyed by the URL string: one holds the shared download future, the other the
 * texture outcome. bytes() starts at most one request per URL, and texture() polls that future.
 * Once the download is finished, texture() turns the bytes into a texture through
 * LocalSkinTextureCache and records success or failure. invalidate() drops both entries so the
 * next call downloads again.
 */
package com.example.emoteselect.client;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * Images downloaded once per URL and kept: the raw bytes, and the texture made from them when a
 * render first asks for it. A failed download or image stays failed until invalidate().
 */
public final class RemoteImageTextureCache {
    private static final HttpClient HTTP = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    private static final Map<String, CompletableFuture<byte[]>> BYTES = new ConcurrentHashMap<>();
    private static final Map<String, Optional<Identifier>> TEXTURES = new ConcurrentHashMap<>();

    private RemoteImageTextureCache() {
    }

    /** Starts the download on the first call; completes exceptionally on any answer but 200. */
    public static CompletableFuture<byte[]> bytes(String url) {
        // computeIfAbsent stores the future itself, so every caller for a URL shares one request.
        // The key goes through TreeWebBase.url to build the request address, while the map stays
        // keyed by the raw string.
        return BYTES.computeIfAbsent(url, key -> HTTP.sendAsync(HttpRequest.newBuilder(URI.create(TreeWebBase.url(key))).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray()).thenApply(response -> {
                    if (response.statusCode() != 200) {
                        // Wrapped in CompletionException so the future completes exceptionally
                        // with the IOException as its cause.
                        throw new CompletionException(new IOException("HTTP " + response.statusCode() + " for " + key));
                    }
                    return response.body();
                }));
    }

    /** Null while the image is downloading or when it failed. */
    public static Identifier texture(String url) {
        // A missing entry means no outcome yet; an empty Optional is a recorded failure, which
        // returns null without retrying.
        Optional<Identifier> known = TEXTURES.get(url);
        if (known != null) {
            return known.orElse(null);
        }
        CompletableFuture<byte[]> download = bytes(url);
        if (!download.isDone()) {
            return null;
        }
        // join() neither blocks nor throws here because the future is done and did not fail. The
        // texture name is built from the URL's hash code in hex.
        Optional<Identifier> texture = download.isCompletedExceptionally() ? Optional.empty()
                : Optional.ofNullable(LocalSkinTextureCache.texture("remote_" + Integer.toHexString(url.hashCode()), download.join()));
        // The outcome is recorded once, on the first call after the download finishes.
        TEXTURES.put(url, texture);
        return texture.orElse(null);
    }

    public static void invalidate(String url) {
        BYTES.remove(url);
        TEXTURES.remove(url);
    }
}
