/*
 * Immutable suggestion entry carrying its author, text, category, type, status, vote score,
 * comment count and creation time. The two with methods return a copy that differs in one count
 * and leave the original unchanged. Type pairs a label with an accent colour, and Status holds a
 * display label.
 */
package com.example.emoteselect.client;

import java.time.Instant;

public record TreeSuggestion(
        String id,
        String userId,
        String title,
        String authorName,
        String description,
        String category,
        Type type,
        Status status,
        int score,
        int commentCount,
        Instant createdAt
) {
    /**
     * Copies every other component unchanged; the argument order must match the record header.
     */
    public TreeSuggestion withScore(int value) {
        return new TreeSuggestion(id, userId, title, authorName, description, category, type, status, value, commentCount, createdAt);
    }

    public TreeSuggestion withCommentCount(int value) {
        return new TreeSuggestion(id, userId, title, authorName, description, category, type, status, score, value, createdAt);
    }

    public enum Type {
        FEATURE("FEATURE", 0xFF75F0A6),
        IDEA("IDEA", 0xFFFFD166),
        BUG("BUG", 0xFFFF6673);

        /**
         * Label shown for the type; every accent value has 0xFF in its top byte.
         */
        private final String label;
        private final int accent;

        Type(String label, int accent) {
            this.label = label;
            this.accent = accent;
        }

        public String label() {
            return label;
        }

        public int accent() {
            return accent;
        }
    }

    public enum Status {
        /**
         * Status labels are fixed English text, not translation keys.
         */
        PENDING("Pending"),
        IN_REVIEW("In Review"),
        PLANNED("Planned"),
        ACCEPTED("Accepted"),
        DONE("Done"),
        REJECTED("Rejected");

        private final String label;

        Status(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }
}
