/*
 * Holds one editable filter rule as plain fields for JSON, with a rule type whose label comes from
 * the translations and which cycles through its values.
 */
package com.example.emoteselect.client;

import java.util.Locale;

/** One filter rule of a chat tab: how value is matched against a chat line. */
public final class AdvancedChatRule {
    public String value = "";
    public Type type = Type.CONTAINS;
    public boolean caseSensitive;

    public enum Type {
        CONTAINS,
        STARTS_WITH,
        ENDS_WITH,
        EQUALS;

        public String label() {
            return ClientTranslations.get("advanced_chats.type." + name().toLowerCase(Locale.ROOT));
        }

        public Type next() {
            // Wraps round, so EQUALS.next() is CONTAINS.
            return values()[(ordinal() + 1) % values().length];
        }
    }
}
