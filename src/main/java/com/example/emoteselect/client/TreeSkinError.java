/*
 * Outcome codes for account skin changes: authentication, session, skin, network, rate and service
 * failures, plus UNKNOWN.
 */
package com.example.emoteselect.client;

/** Why an account skin change failed; NONE for a change that went through. */
public enum TreeSkinError {
    NONE,
    AUTHENTICATION_FAILED,
    SESSION_EXPIRED,
    INVALID_SKIN,
    NETWORK_ERROR,
    RATE_LIMITED,
    SERVICE_UNAVAILABLE,
    UNKNOWN
}
