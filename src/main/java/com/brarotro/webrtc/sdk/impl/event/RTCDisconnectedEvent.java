/*
 * Event holding a disconnect reason string, set once in the constructor.
 */
package com.brarotro.webrtc.sdk.impl.event;

public class RTCDisconnectedEvent {
    private final String reason;

    public RTCDisconnectedEvent(String reason) {
        this.reason = reason;
    }
}
