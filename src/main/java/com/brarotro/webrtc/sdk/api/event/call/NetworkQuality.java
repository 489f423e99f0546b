package com.brarotro.webrtc.sdk.api.event.call;

/**
 * Ordered from worst to best. The score is the 1-based position, as the remote side reads it.
 */
public enum NetworkQuality {
    BAD,
    POOR,
    FAIR,
    GOOD,
    EXCELLENT;

    public int getScore() {
        return ordinal() + 1;
    }
}
