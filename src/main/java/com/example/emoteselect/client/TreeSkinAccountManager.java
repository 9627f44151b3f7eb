/*
 * setSkin reads a library skin file and passes the bytes to uploadSkinBytes, which builds a
 * multipart body. resetSkin sends a delete instead. Both build their request through request(),
 * which adds the bearer header from the current session, and finish in send(), which maps the HTTP
 * status to a SkinChangeResult. Requests run asynchronously on one shared HttpClient, and the
 * future is the only way a caller learns the outcome.
 */
package com.example.emoteselect.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

/**
 * Changes the skin of the signed-in account through the Minecraft services skin endpoints, with
 * the session's access token. Every future completes normally with the outcome.
 */
public final class TreeSkinAccountManager {
    private static final String SKINS = "https://api.minecraftservices.com/minecraft/profile/skins";
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private TreeSkinAccountManager() {
    }

    public static CompletableFuture<SkinChangeResult> setSkin(TreeSkinLibrary.TreeSkin skin) {
        try {
            // The file is read on the caller's thread before any request is made.
            return uploadSkinBytes(Files.readAllBytes(skin.file()), skin.file().getFileName().toString(), skin.slim());
        } catch (IOException error) {
            // An unreadable file is reported as an invalid skin without contacting the service.
            return CompletableFuture.completedFuture(new SkinChangeResult(false, TreeSkinError.INVALID_SKIN));
        }
    }

    /** Uploads the PNG as a multipart form: variant (classic or slim) and file. */
    public static CompletableFuture<SkinChangeResult> uploadSkinBytes(byte[] png, String fileName, boolean slim) {
        // The boundary is random so that it is very unlikely to appear inside the PNG bytes.
        String boundary = "TreeSkin" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The variant part comes first, then the file part with its PNG content type. Quotes are
        // stripped from the file name so that the quoted filename parameter cannot be closed
        // early.
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"variant\"\r\n\r\n" + (slim ? "slim" : "classic")
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName.replace("\"", "")
                + "\"\r\nContent-Type: image/png\r\n\r\n";
        body.writeBytes(head.getBytes(StandardCharsets.UTF_8));
        // A null array sends an empty file part.
        body.writeBytes(png == null ? new byte[0] : png);
        // The closing boundary ends with "--", which marks the end of the form.
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(request(SKINS).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
    }

    /** Back to the account's default skin. */
    public static CompletableFuture<SkinChangeResult> resetSkin() {
        return send(request(SKINS + "/active").DELETE());
    }

    private static HttpRequest.Builder request(String url) {
        return HttpRequest.newBuilder(URI.create(TreeWebBase.url(url)))
                .header("Authorization", "Bearer " + Minecraft.getInstance().getUser().getAccessToken());
    }

    private static CompletableFuture<SkinChangeResult> send(HttpRequest.Builder request) {
        return HTTP.sendAsync(request.build(), HttpResponse.BodyHandlers.discarding())
                .thenApply(response -> {
                    int status = response.statusCode();
                    // Any 2xx status counts as success: 204 / 100 = 2 gives NONE. 404 falls
                    // through to UNKNOWN, and 503 gives SERVICE_UNAVAILABLE.
                    TreeSkinError error = status / 100 == 2 ? TreeSkinError.NONE
                            : status == 400 ? TreeSkinError.INVALID_SKIN
                            : status == 401 ? TreeSkinError.SESSION_EXPIRED
                            : status == 403 ? TreeSkinError.AUTHENTICATION_FAILED
                            : status == 429 ? TreeSkinError.RATE_LIMITED
                            : status >= 500 ? TreeSkinError.SERVICE_UNAVAILABLE : TreeSkinError.UNKNOWN;
                    return new SkinChangeResult(error == TreeSkinError.NONE, error);
                })
                .exceptionally(error -> new SkinChangeResult(false, TreeSkinError.NETWORK_ERROR));
    }

    public record SkinChangeResult(boolean success, TreeSkinError error) {
    }
}
