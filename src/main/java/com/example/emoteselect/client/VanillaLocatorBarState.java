/*
 * Records when the vanilla locator bar last showed a player waypoint.
 */
package com.example.emoteselect.client;

/** Remembers when the vanilla locator bar last showed a player waypoint. */
public final class VanillaLocatorBarState {
    /**
     * Volatile, so a write on one thread is seen on others; stays 0 until the first mark.
     */
    private static volatile long lastPlayerWaypointMillis;

    private VanillaLocatorBarState() {
    }

    public static void markPlayerWaypoint() {
        lastPlayerWaypointMillis = System.currentTimeMillis();
    }
}
