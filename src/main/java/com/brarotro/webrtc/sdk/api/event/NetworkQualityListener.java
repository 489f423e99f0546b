/*
 * Two callbacks that take the same event type, one for this side's network quality and one for the
 * remote side's.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.network.NetworkQualityChangedEvent;

public interface NetworkQualityListener {
    void onNetworkQualityChanged(NetworkQualityChangedEvent networkQualityChangedEvent);

    void onRemoteNetworkQualityChanged(NetworkQualityChangedEvent networkQualityChangedEvent);
}
