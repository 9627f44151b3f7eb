/*
 * Stores chat history per conversation in a per-player JSON file and serves it merged by partner.
 * load rereads the file only when the storage path changes and keeps the parsed list in a static
 * field; add appends to that list and then rewrites the whole file. A partner can end up with two
 * conversations, one under a UUID key and one under a name key. add keeps them apart, while
 * messages merges them by key or name.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Chat history of the local player, one conversation per partner, kept in
 * TreeUserStorage.other("chat.json"). A partner is keyed by UUID when one is known, otherwise by
 * keyForName; messages() joins both, so history kept under either key shows together.
 */
public final class ChatStorage {
    private static final Gson GSON = new Gson();
    private static List<Conversation> conversations = new ArrayList<>();
    private static Path loadedFrom;

    private ChatStorage() {
    }

    public record Message(boolean incoming, long timestamp, String message, String screenshotName) {
    }

    public record Conversation(String key, String partnerName, List<Message> messages) {
    }

    public static List<Message> messages(String key, String name) {
        return load().stream()
                .filter(conversation -> conversation.key().equals(key) || conversation.partnerName().equalsIgnoreCase(name))
                .flatMap(conversation -> conversation.messages().stream())
                .sorted(Comparator.comparingLong(Message::timestamp))
                .toList();
    }

    public static List<Conversation> conversations() {
        // The copy is shallow: the returned list cannot be changed, but each conversation's
        // message list is still the stored one.
        return List.copyOf(load());
    }

    public static String keyForName(String name) {
        // Trims and lowercases the name, so " Steve " becomes "name:steve".
        return "name:" + name.trim().toLowerCase(Locale.ROOT);
    }

    public static void add(String key, String name, Message message) {
        // Matches by key only. A new key creates a new conversation even when one with the same
        // partner name exists.
        Conversation conversation = load().stream().filter(existing -> existing.key().equals(key)).findFirst().orElse(null);
        if (conversation == null) {
            conversation = new Conversation(key, name, new ArrayList<>());
            conversations.add(conversation);
        }
        conversation.messages().add(message);
        // The whole list is written on every add. A write failure is ignored, and the message then
        // exists only in memory until a later write succeeds.
        try {
            Files.createDirectories(loadedFrom.getParent());
            Files.writeString(loadedFrom, GSON.toJson(conversations), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
    }

    /** Reads the file again whenever the local player, and so the file, changes. */
    private static List<Conversation> load() {
        Path path = TreeUserStorage.other("chat.json");
        if (!path.equals(loadedFrom)) {
            // Set before reading, so a missing or unreadable file is not retried until the path
            // changes; it just yields an empty history.
            loadedFrom = path;
            conversations = new ArrayList<>();
            try {
                List<Conversation> stored = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), new TypeToken<List<Conversation>>() { }.getType());
                for (Conversation conversation : stored) {
                    // Each message list is copied into an ArrayList so that add can append to it.
                    conversations.add(new Conversation(conversation.key(), conversation.partnerName(), new ArrayList<>(conversation.messages())));
                }
            } catch (Exception ignored) {
            }
        }
        return conversations;
    }
}
