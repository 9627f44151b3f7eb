/*
 * Turns a host and port into a text code that can be shared, and back.
 */
package com.example.emoteselect.client.host;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;

/** A host's address and port as a code to share: "TREE-" and the base64url of "host:port". */
public record TreeHostCode(String host, int port) {
    private static final String PREFIX = "TREE-";

    public String encode() {
        // The host and port are joined by a colon, and the UTF-8 bytes are encoded as URL-safe
        // base64 without padding.
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString((host + ":" + port).getBytes(StandardCharsets.UTF_8));
    }

    /** Empty unless the text, trimmed, is such a code with a host and a port from 1 to 65535. */
    public static Optional<TreeHostCode> decode(String code) {
        String text = code.trim();
        // The prefix match ignores case, so tree- works too.
        if (!text.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            return Optional.empty();
        }
        try {
            String address = new String(Base64.getUrlDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
            // The text is split at the last colon, so a host containing colons keeps all but the
            // final part.
            int colon = address.lastIndexOf(':');
            int port = Integer.parseInt(address.substring(colon + 1));
            // colon > 0 requires a non-empty host; with no colon, the whole text is parsed as a
            // port and then refused.
            return colon > 0 && port > 0 && port < 65536 ? Optional.of(new TreeHostCode(address.substring(0, colon), port)) : Optional.empty();
        } catch (IllegalArgumentException invalid) {
            return Optional.empty();
        }
    }
}
