/*
 * Holds a per-thread flag, false by default, that marks whether the current item render is for the
 * hotbar.
 */
package com.example.emoteselect.client;

public final class ItemModelRenderContext {
    private static final ThreadLocal<Boolean> HOTBAR = ThreadLocal.withInitial(() -> false);

    private ItemModelRenderContext() {
    }

    public static boolean hotbar() {
        return HOTBAR.get();
    }

    public static void hotbar(boolean value) {
        HOTBAR.set(value);
    }
}
