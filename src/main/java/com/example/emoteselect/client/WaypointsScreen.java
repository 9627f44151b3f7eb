/*
 * Shows the Tree Areas list under the waypoints title.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;

/** The hub's waypoints: the saved places of Tree Areas, closing to the game. */
public class WaypointsScreen extends TreeAreasScreen {
    public WaypointsScreen() {
        super("hub.waypoints");
    }

    @Override
    public void onClose() {
        // Closing goes straight back to the game, not to a parent screen.
        Minecraft.getInstance().gui.setScreen(null);
    }
}
