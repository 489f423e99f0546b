/*
 * Immutable event carrying the video track that was added. The track is stored as given, with no
 * null check.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class CameraVideoAddedEvent {

    private final RTCVideoTrack videoTrack;

    public CameraVideoAddedEvent(RTCVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public RTCVideoTrack getVideoTrack() {
        return videoTrack;
    }
}
