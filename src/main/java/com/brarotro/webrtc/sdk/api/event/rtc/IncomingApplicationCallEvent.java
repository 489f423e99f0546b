/*
 * Bundles an incoming application call with its custom data for a listener; both fields are final
 * and are read back through the getters as set.
 */
package com.brarotro.webrtc.sdk.api.event.rtc;

import com.brarotro.webrtc.sdk.api.application.IncomingApplicationCall;

import java.util.Map;

public class IncomingApplicationCallEvent {

    private final IncomingApplicationCall incomingApplicationCall;

    private final Map<String, String> customData;

    /**
     * Keeps the map reference as passed, not a copy, so later changes by the caller show through
     * getCustomData.
     */
    public IncomingApplicationCallEvent(IncomingApplicationCall incomingApplicationCall, Map<String, String> customData) {
        this.incomingApplicationCall = incomingApplicationCall;
        this.customData = customData;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public IncomingApplicationCall getIncomingApplicationCall() {
        return incomingApplicationCall;
    }
}
