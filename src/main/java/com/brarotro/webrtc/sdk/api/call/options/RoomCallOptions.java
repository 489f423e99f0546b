package com.brarotro.webrtc.sdk.api.call.options;

import java.util.Objects;

/**
 * Options for a room call, holding audio and video flags with their settings. It does not extend
 * BasicCallOptions, so it keeps its own audio fields. The Builder starts with audio on, video off
 * and default audio and video options. Its two option setters reject null, so neither can be set
 * to null through the builder.
 */
public class RoomCallOptions {
    private final boolean audio;
    private final AudioOptions audioOptions;
    private final boolean video;
    private final VideoOptions videoOptions;

    private RoomCallOptions(final boolean audio,
                            final AudioOptions audioOptions,
                            final boolean video,
                            final VideoOptions videoOptions) {
        this.audio = audio;
        this.audioOptions = audioOptions;
        this.video = video;
        this.videoOptions = videoOptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AudioOptions getAudioOptions() {
        return audioOptions;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public static final class Builder {
        private boolean audio = true;
        private AudioOptions audioOptions = AudioOptions.builder().build();
        /**
         * Video is off by default, but videoOptions still holds a default instance, so
         * getVideoOptions returns it even for audio-only rooms.
         */
        private boolean video;
        private VideoOptions videoOptions = VideoOptions.builder().build();

        private Builder() {
        }

        public Builder audio(final boolean audio) {
            this.audio = audio;
            return this;
        }

        public Builder audioOptions(final AudioOptions audioOptions) {
            // A null argument throws NullPointerException with this message before assignment, so
            // the earlier value stays in the builder.
            Objects.requireNonNull(audioOptions, "Parameter 'audioOptions' cannot be null");
            this.audioOptions = audioOptions;
            return this;
        }

        /**
         * The flags and option objects are passed by reference with no further checks.
         */
        public RoomCallOptions build() {
            return new RoomCallOptions(audio, audioOptions, video, videoOptions);
        }

        public Builder video(final boolean video) {
            this.video = video;
            return this;
        }

        public Builder videoOptions(final VideoOptions videoOptions) {
            // Same guard as audioOptions: a null throws and leaves the default FRONT orientation
            // options in place.
            Objects.requireNonNull(videoOptions, "Parameter 'videoOptions' cannot be null");
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
