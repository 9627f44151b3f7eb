/*
 * Rewrites outgoing https addresses onto a configurable base.
 */
package com.example.emoteselect.client;

/**
 * Outside HTTP goes through url(): with the system property tree.web.base set, https://HOST/PATH
 * is sent to BASE/HOST/PATH instead (a local stand-in of those services).
 */
public final class TreeWebBase {
    private TreeWebBase() {
    }

    public static String url(String httpsUrl) {
        String base = System.getProperty("tree.web.base", "");
        return base.isBlank() || !httpsUrl.startsWith("https://") ? httpsUrl : base.replaceAll("/+$", "") + "/" + httpsUrl.substring(8);
    }
}
