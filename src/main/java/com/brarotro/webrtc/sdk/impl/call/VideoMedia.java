package com.brarotro.webrtc.sdk.impl.call;

/**
 * The video part of the signalling media block. Not app.media2.VideoMedia, which holds the video
 * track.
 */
public class VideoMedia {

    private final boolean camera;

    public VideoMedia(boolean camera) {
        this.camera = camera;
    }

    public boolean getCamera() {
        return camera;
    }
}
