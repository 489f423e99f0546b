package com.brarotro.webrtc.sdk.impl.call;

/**
 * Sent by name as the "type" of an application call's custom data.
 */
public enum FlowType {
    ROOM,
    WEBRTC,
    PHONE_NUMBER
}
