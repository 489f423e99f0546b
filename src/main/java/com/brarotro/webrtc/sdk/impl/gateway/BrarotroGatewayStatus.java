/*
 * Enumerates four states, declared in order: offline, connecting, connected and reconnecting.
 */
package com.brarotro.webrtc.sdk.impl.gateway;

public enum BrarotroGatewayStatus {
    OFFLINE,
    CONNECTING,
    CONNECTED,
    RECONNECTING
}
