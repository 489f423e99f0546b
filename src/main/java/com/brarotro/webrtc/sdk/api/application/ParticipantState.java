package com.brarotro.webrtc.sdk.api.application;

/**
 * The constant names are the "state" values sent by the gateway.
 */
public enum ParticipantState {
    JOINING,
    JOINED
}
