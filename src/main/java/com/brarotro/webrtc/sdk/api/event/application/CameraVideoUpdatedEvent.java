/*
 * Immutable event carrying the video track after an update. It has the same shape as
 * CameraVideoAddedEvent but is a distinct type.
 */
package com.brarotro.webrtc.sdk.api.event.application;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class CameraVideoUpdatedEvent {

    private final RTCVideoTrack videoTrack;

    public CameraVideoUpdatedEvent(RTCVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public RTCVideoTrack getVideoTrack() {
        return videoTrack;
    }
}
