/*
 * Lifecycle states of a conference from setup through joining and joined to leaving and left.
 */
package com.brarotro.webrtc.sdk.api.conference;

public enum ConferenceStatus {
    INITIALIZING,
    JOINING,
    JOINED,
    LEAVING,
    LEFT
}
