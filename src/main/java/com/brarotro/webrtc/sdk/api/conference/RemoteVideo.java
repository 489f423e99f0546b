/*
 * Mutable holder for one participant's remote tracks; the setters replace a track in place, so
 * anyone holding this object sees the change.
 */
package com.brarotro.webrtc.sdk.api.conference;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

/**
 * The remote camera and screen share tracks of one participant. Either may be null.
 */
public class RemoteVideo {

    private RTCVideoTrack camera;
    private RTCVideoTrack screenShare;

    public RemoteVideo(RTCVideoTrack camera, RTCVideoTrack screenShare) {
        this.camera = camera;
        this.screenShare = screenShare;
    }

    public RTCVideoTrack getCamera() {
        return camera;
    }

    public void setCamera(RTCVideoTrack camera) {
        this.camera = camera;
    }

    public RTCVideoTrack getScreenShare() {
        return screenShare;
    }

    public void setScreenShare(RTCVideoTrack screenShare) {
        this.screenShare = screenShare;
    }
}
