/*
 * Keeps the local player's chat tabs and the selected tab index in a per-player JSON file, loading
 * it lazily and writing it back after every change. Every public method first calls load, which
 * rereads only when TreeUserStorage points at a different file, then changes the shared static
 * data and calls save. The synthetic "all" tab is rebuilt on every load and placed at index 0. Any
 * copy of it saved in the file is dropped, so there is always exactly one.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat tabs of the current player, kept in settings/advanced-chats.json. The built-in "all" tab
 * always stays first; every change is written at once.
 */
public final class AdvancedChatManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path loadedFrom;
    private static Data data;

    private AdvancedChatManager() {
    }

    public static List<AdvancedChatTab> tabs() {
        load();
        return Collections.unmodifiableList(data.tabs);
    }

    public static int selectedIndex() {
        load();
        return data.selected;
    }

    public static void select(int index) {
        load();
        // Clamps to the valid range: with three tabs, 5 becomes 2 and -1 becomes 0.
        data.selected = Math.max(0, Math.min(index, data.tabs.size() - 1));
        save();
    }

    public static AdvancedChatTab createTab() {
        load();
        AdvancedChatTab tab = new AdvancedChatTab();
        // The current tab count is passed as the format argument, for example 1 when only "all"
        // exists.
        tab.name = ClientTranslations.get("advanced_chats.default_name", data.tabs.size());
        data.tabs.add(tab);
        save();
        return tab;
    }

    /** Moves the tab up (-1) or down (+1) among the tabs after "all"; the selection follows its tab. */
    public static void move(AdvancedChatTab tab, int delta) {
        load();
        int from = data.tabs.indexOf(tab);
        int to = from + delta;
        // Index 0 is "all", so it can neither move nor be swapped into. A tab not in the list
        // gives -1 and is ignored too.
        if (from < 1 || to < 1 || to >= data.tabs.size()) return;
        // The selected tab is remembered by object before the swap and its index looked up after
        // it. So if tab 2 is selected and moved up, the selection moves to index 1.
        AdvancedChatTab selected = data.tabs.get(data.selected);
        Collections.swap(data.tabs, from, to);
        data.selected = data.tabs.indexOf(selected);
        save();
    }

    public static void deleteTab(AdvancedChatTab tab) {
        load();
        if (tab.isAll()) return;
        AdvancedChatTab selected = data.tabs.get(data.selected);
        if (!data.tabs.remove(tab)) return;
        // If the deleted tab was the selected one, indexOf returns -1 and the selection falls back
        // to 0, the "all" tab.
        data.selected = Math.max(0, data.tabs.indexOf(selected));
        save();
    }

    /**
     * Tabs are edited in place through the objects tabs() returns, so writing the whole data
     * stores the change.
     */
    public static void saveTab(AdvancedChatTab tab) {
        load();
        save();
    }

    private static void load() {
        Path file = TreeUserStorage.settings("advanced-chats.json");
        // The path is compared so that a change of player or storage location triggers a fresh
        // read. loadedFrom is set before reading, so a bad file is not reread on every call.
        if (file.equals(loadedFrom)) return;
        loadedFrom = file;
        data = null;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                data = GSON.fromJson(reader, Data.class);
            } catch (IOException | RuntimeException e) {
                // A read or parse failure leaves data null, which falls back to an empty set of
                // tabs. The file is overwritten on the next save.
                System.err.println("[TREE_CHATS] Could not read " + file + ": " + e);
            }
        }
        if (data == null) data = new Data();
        if (data.tabs == null) data.tabs = new ArrayList<>();
        // Removes null entries and any stored "all" tab, because save also writes the synthetic
        // one into the file.
        data.tabs.removeIf(tab -> tab == null || tab.isAll());
        for (AdvancedChatTab tab : data.tabs) {
            if (tab.rules == null) tab.rules = new ArrayList<>();
            if (tab.name == null) tab.name = "";
        }
        AdvancedChatTab all = new AdvancedChatTab();
        all.all = true;
        all.name = ClientTranslations.get("advanced_chats.all");
        data.tabs.addFirst(all);
        // Runs after "all" is added, so the stored index points at the same tab it did when saved.
        // An out-of-range value is clamped.
        data.selected = Math.max(0, Math.min(data.selected, data.tabs.size() - 1));
    }

    private static void save() {
        try {
            // save relies on loadedFrom having been set by load; every caller loads first.
            Files.createDirectories(loadedFrom.getParent());
            try (Writer writer = Files.newBufferedWriter(loadedFrom, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            System.err.println("[TREE_CHATS] Could not save " + loadedFrom + ": " + e);
        }
    }

    private static final class Data {
        int selected;
        List<AdvancedChatTab> tabs = new ArrayList<>();
    }
}
