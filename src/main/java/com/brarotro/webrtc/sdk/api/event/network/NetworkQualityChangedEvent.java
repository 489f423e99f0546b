/*
 * Immutable event carrying one NetworkQuality value. Calling getScore on that value gives 1 for
 * BAD up to 5 for EXCELLENT.
 */
package com.brarotro.webrtc.sdk.api.event.network;

import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;

public class NetworkQualityChangedEvent {

    private final NetworkQuality networkQuality;

    public NetworkQualityChangedEvent(NetworkQuality networkQuality) {
        this.networkQuality = networkQuality;
    }

    public NetworkQuality getNetworkQuality() {
        return networkQuality;
    }
}
