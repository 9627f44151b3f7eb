/*
 * Immutable comment on a suggestion, holding its id, author name, body text and creation time.
 */
package com.example.emoteselect.client;

import java.time.Instant;

public record TreeSuggestionComment(
        String id,
        String authorName,
        String body,
        Instant createdAt
) {
}
