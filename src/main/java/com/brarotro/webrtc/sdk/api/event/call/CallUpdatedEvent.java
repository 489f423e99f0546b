package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

/**
 * Carries both video tracks after the call was updated. Either track may be null.
 */
public class CallUpdatedEvent {

    private final RTCVideoTrack localRTCVideoTrack;
    private final RTCVideoTrack remoteRTCVideoTrack;

    public CallUpdatedEvent(RTCVideoTrack localRTCVideoTrack, RTCVideoTrack remoteRTCVideoTrack) {
        this.localRTCVideoTrack = localRTCVideoTrack;
        this.remoteRTCVideoTrack = remoteRTCVideoTrack;
    }

    public RTCVideoTrack getLocalRTCVideoTrack() {
        return localRTCVideoTrack;
    }

    public RTCVideoTrack getRemoteRTCVideoTrack() {
        return remoteRTCVideoTrack;
    }
}
