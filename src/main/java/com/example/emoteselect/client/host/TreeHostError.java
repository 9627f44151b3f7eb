/*
 * Failure reasons for hosting and joining, reported by TreeHostManager.lastError.
 */
package com.example.emoteselect.client.host;

/** Why hosting or joining last failed; NONE after a start without error. */
public enum TreeHostError {
    NONE,
    NO_INTEGRATED_SERVER,
    TREE_HOST_PORT_FAILED,
    SERVER_PUBLISH_FAILED,
    CONNECT_FAILED
}
