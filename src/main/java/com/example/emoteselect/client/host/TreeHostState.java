/*
 * States that hosting or joining moves through, including stopping and an error state.
 */
package com.example.emoteselect.client.host;

/** What hosting or joining is doing now; OFFLINE while neither. */
public enum TreeHostState {
    OFFLINE,
    STARTING,
    DISCOVERING_NETWORK,
    HOSTING,
    STOPPING,
    CONNECTING,
    CONNECTED,
    ERROR
}
