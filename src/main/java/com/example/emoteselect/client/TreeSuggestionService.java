/*
 * Supplies the current list of suggestions; each implementation chooses where the entries come
 * from.
 */
package com.example.emoteselect.client;

import java.util.List;

public interface TreeSuggestionService {
    List<TreeSuggestion> suggestions();
}
