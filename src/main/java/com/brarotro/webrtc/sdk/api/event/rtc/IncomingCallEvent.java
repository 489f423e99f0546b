/*
 * Immutable event pairing an incoming call with string key/value custom data delivered alongside
 * it.
 */
package com.brarotro.webrtc.sdk.api.event.rtc;

import com.brarotro.webrtc.sdk.api.call.IncomingCall;

import java.util.Map;

public class IncomingCallEvent {

    private final IncomingCall incomingCall;
    private final Map<String, String> customData;

    public IncomingCallEvent(IncomingCall incomingCall, Map<String, String> customData) {
        this.incomingCall = incomingCall;
        this.customData = customData;
    }

    public IncomingCall getIncomingCall() {
        return incomingCall;
    }

    /**
     * Returns the same map passed in, not a copy. Changes made through it are seen by every other
     * holder, and it may be null.
     */
    public Map<String, String> getCustomData() {
        return customData;
    }
}
