/*
 * Kinds of endpoint a call can reach or come from.
 */
package com.brarotro.webrtc.sdk.api.application;

public enum EndpointType {
    PHONE,
    SIP,
    VIBER,
    WEBRTC
}
