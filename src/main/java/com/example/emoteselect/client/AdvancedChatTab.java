/*
 * Plain data holder for one chat tab, written and read field by field with Gson.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat tab with its filter rules. Public fields are the JSON shape written by
 * AdvancedChatManager. The built-in "all" tab has no rules and cannot be edited, moved or deleted.
 */
public final class AdvancedChatTab {
    public String name = "";
    /**
     * ARGB with full alpha; the same value appears among the ColorPickerScreen palette swatches.
     */
    public int color = 0xFF65C7FF;
    public List<AdvancedChatRule> rules = new ArrayList<>();
    public boolean matchAllRules;
    /**
     * AdvancedChatManager.load sets this on the tab it creates and discards stored tabs that have
     * it set.
     */
    public boolean all;

    public boolean isAll() {
        return all;
    }
}
