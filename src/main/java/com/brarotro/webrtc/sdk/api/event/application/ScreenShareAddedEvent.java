/*
 * Immutable event carrying the local screen-share video track that was added. It is stored without
 * a null check.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class ScreenShareAddedEvent {

    private final RTCVideoTrack videoTrack;

    public ScreenShareAddedEvent(RTCVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public RTCVideoTrack getVideoTrack() {
        return videoTrack;
    }
}
