/*
 * Immutable pair of the audio and video signalling parts. Both are kept exactly as given, so
 * either getter may return null.
 */
package com.brarotro.webrtc.sdk.impl.call;

/**
 * The media block of application call signalling: {"audio":{"muted":..},"video":{"camera":..}}.
 */
public class Media {

    private final AudioMedia audio;
    private final VideoMedia video;

    public Media(AudioMedia audio, VideoMedia video) {
        this.audio = audio;
        this.video = video;
    }

    public AudioMedia getAudio() {
        return audio;
    }

    public VideoMedia getVideo() {
        return video;
    }
}
