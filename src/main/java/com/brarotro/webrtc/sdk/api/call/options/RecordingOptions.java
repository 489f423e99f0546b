/*
 * An immutable pair of flags choosing whether audio and video are recorded, set through the
 * Builder and false unless turned on.
 */
package com.brarotro.webrtc.sdk.api.call.options;

public class RecordingOptions {

    private final boolean audio;
    private final boolean video;

    private RecordingOptions(final boolean audio, final boolean video) {
        this.audio = audio;
        this.video = video;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public static final class Builder {
        /**
         * Both flags are left at the Java default of false, so builder().build() records nothing.
         */
        private boolean audio;
        private boolean video;

        private Builder() {
        }

        public Builder audio(final boolean audio) {
            this.audio = audio;
            return this;
        }

        public RecordingOptions build() {
            return new RecordingOptions(audio, video);
        }

        public Builder video(final boolean video) {
            this.video = video;
            return this;
        }
    }
}
