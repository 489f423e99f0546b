/*
 * Holds the local and remote video tracks of a call once it is established, as a plain holder read
 * through two getters; no method changes them after construction.
 */
package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class CallEstablishedEvent {

    private RTCVideoTrack localRTCVideoTrack;

    private RTCVideoTrack remoteRTCVideoTrack;

    /**
     * Leaves both tracks null, so both getters return null.
     */
    public CallEstablishedEvent() {
    }

    public CallEstablishedEvent(RTCVideoTrack localRTCVideoTrack, RTCVideoTrack remoteRTCVideoTrack) {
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
