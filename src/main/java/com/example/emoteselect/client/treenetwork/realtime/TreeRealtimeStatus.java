/*
 * Lifecycle of the realtime channel; CONNECTING marks a first attempt, RECONNECTING any attempt
 * after a loss.
 */
package com.example.emoteselect.client.treenetwork.realtime;

/**
 * State of the realtime channel: DISABLED when realtime is off or not started, IDLE outside a
 * context, STOPPED after shutdown.
 */
public enum TreeRealtimeStatus {
    DISABLED,
    IDLE,
    CONNECTING,
    JOINED,
    RECONNECTING,
    STOPPED
}
