/*
 * Pairs an incoming WebRTC call with custom key-value data; the constructor sets both fields and
 * no method changes them afterwards.
 */
package com.brarotro.webrtc.sdk.api.event.rtc;

import com.brarotro.webrtc.sdk.api.call.IncomingWebrtcCall;

import java.util.Map;

public class IncomingWebrtcCallEvent {

    /**
     * Incoming call
     */
    private IncomingWebrtcCall incomingWebrtcCall;

    /**
     * Custom data of the call
     */
    private Map<String, String> customData;

    /**
     * The map is stored by reference, not copied, so a null map comes back as null.
     */
    public IncomingWebrtcCallEvent(IncomingWebrtcCall incomingWebrtcCall, Map<String, String> customData) {
        this.incomingWebrtcCall = incomingWebrtcCall;
        this.customData = customData;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public IncomingWebrtcCall getIncomingWebrtcCall() {
        return incomingWebrtcCall;
    }
}
