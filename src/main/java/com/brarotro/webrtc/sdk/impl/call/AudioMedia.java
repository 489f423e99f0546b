package com.brarotro.webrtc.sdk.impl.call;

/**
 * The audio part of the signalling media block. Not app.media2.AudioMedia, which holds the audio
 * track.
 */
public class AudioMedia {

    private final boolean muted;

    public AudioMedia(boolean muted) {
        this.muted = muted;
    }

    public boolean getMuted() {
        return muted;
    }
}
