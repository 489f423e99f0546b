package com.brarotro.webrtc.sdk.api.video;

import org.webrtc.VideoTrack;

/**
 * Wraps a native video track for the public API.
 */
public class RTCVideoTrack {

    private final VideoTrack videoTrack;

    public RTCVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }
}
