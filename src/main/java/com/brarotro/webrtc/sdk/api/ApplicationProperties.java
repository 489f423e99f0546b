package com.brarotro.webrtc.sdk.api;

/**
 * Fixed application ids. An incoming application call with WEBRTC_APPLICATION_ID is a basic WebRTC
 * call.
 */
public enum ApplicationProperties {
    WEBRTC_APPLICATION_ID("webrtc");

    private final String value;

    ApplicationProperties(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
