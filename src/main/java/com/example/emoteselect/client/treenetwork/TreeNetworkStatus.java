/*
 * Lists eleven status values for the Tree Network client; the enum itself neither orders them nor
 * links them.
 */
package com.example.emoteselect.client.treenetwork;

public enum TreeNetworkStatus {
    DISABLED,
    CONFIGURING,
    INITIALIZING,
    AUTHENTICATING,
    SYNCING,
    READY,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    OFFLINE,
    ERROR
}
