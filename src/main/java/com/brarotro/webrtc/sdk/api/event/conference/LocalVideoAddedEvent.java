/*
 * Immutable event with one RTCVideoTrack. It has the same shape as CameraVideoAddedEvent but lives
 * in the conference package.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class LocalVideoAddedEvent {

    private final RTCVideoTrack videoTrack;

    public LocalVideoAddedEvent(RTCVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public RTCVideoTrack getVideoTrack() {
        return videoTrack;
    }
}
