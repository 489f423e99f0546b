/*
 * Options for a WebRTC call that add a video flag, video settings and a string map of custom data
 * to the audio settings from BasicCallOptions. The Builder starts with audio on, video off,
 * default audio options, FRONT camera video options and an empty map. Only customData rejects
 * null, while audioOptions and videoOptions accept it. build gives the audio pair to the
 * superclass and keeps the rest here.
 */
package com.brarotro.webrtc.sdk.api.call.options;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An options POJO that carries all possible call options.
 */
public class WebrtcCallOptions extends BasicCallOptions {
    private final boolean video;
    private final VideoOptions videoOptions;
    /**
     * The reference is final but the map stays mutable, and it is whatever map the builder held at
     * build time.
     */
    private final Map<String, String> customData;


    private WebrtcCallOptions(final boolean audio,
                              final AudioOptions audioOptions,
                              final boolean video,
                              final VideoOptions videoOptions,
                              final Map<String, String> customData) {
        super(audio, audioOptions);
        this.video = video;
        this.videoOptions = videoOptions;
        this.customData = customData;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public boolean isVideo() {
        return video;
    }

    public static final class Builder {
        private boolean video;
        private VideoOptions videoOptions = VideoOptions.builder().build();
        /**
         * Each builder creates one HashMap. Two build calls on the same builder without customData
         * therefore share that map, so an entry added through one result's getCustomData also
         * shows in the other.
         */
        private Map<String, String> customData = new HashMap<>();
        private boolean audio = true;
        private AudioOptions audioOptions = AudioOptions.builder().build();

        private Builder() {
        }

        public Builder audio(final boolean audio) {
            this.audio = audio;
            return this;
        }

        public Builder audioOptions(final AudioOptions audioOptions) {
            this.audioOptions = audioOptions;
            return this;
        }

        public WebrtcCallOptions build() {
            // audio and audioOptions go to the BasicCallOptions constructor, and the remaining
            // three are stored by this class.
            return new WebrtcCallOptions(audio, audioOptions, video, videoOptions, customData);
        }

        public Builder customData(final Map<String, String> customData) {
            // Throws NullPointerException on null, so getCustomData returns null only if the
            // builder's default map was not replaced.
            Objects.requireNonNull(customData, "Parameter 'customData' cannot be null");
            this.customData = customData;
            return this;
        }

        public Builder video(final boolean video) {
            this.video = video;
            return this;
        }

        public Builder videoOptions(final VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
