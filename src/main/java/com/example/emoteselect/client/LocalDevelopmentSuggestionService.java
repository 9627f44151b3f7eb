/*
 * Implements the suggestion service by always returning an empty, immutable suggestion list.
 */
package com.example.emoteselect.client;

import java.util.List;

public final class LocalDevelopmentSuggestionService implements TreeSuggestionService {
    @Override
    public List<TreeSuggestion> suggestions() {
        return List.of();
    }
}
