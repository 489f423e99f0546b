/*
 * Holds the audio flag and audio settings that PhoneCallOptions and WebrtcCallOptions inherit;
 * each subclass fills both through the protected constructor.
 */
package com.brarotro.webrtc.sdk.api.call.options;

public class BasicCallOptions {

    private final boolean audio;
    private final AudioOptions audioOptions;

    /**
     * Nothing is checked here, so a subclass may pass null audioOptions and getAudioOptions will
     * return it.
     */
    protected BasicCallOptions(boolean audio, AudioOptions audioOptions) {
        this.audio = audio;
        this.audioOptions = audioOptions;
    }

    public AudioOptions getAudioOptions() {
        return audioOptions;
    }

    public boolean isAudio() {
        return audio;
    }
}
