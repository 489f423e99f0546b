/*
 * Options for a Viber call, built only through its Builder and passed to BasicCallOptions as the
 * audio flag and audio settings.
 */
package com.brarotro.webrtc.sdk.api.call.options;

/**
 * Like PhoneCallOptions without from: a Viber call takes its caller number from the request.
 */
public class ViberCallOptions extends BasicCallOptions {

    private ViberCallOptions(final boolean audio, final AudioOptions audioOptions) {
        super(audio, audioOptions);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Defaults used when the setter is not called: audio on and a fresh AudioOptions.
         */
        private boolean audio = true;
        private AudioOptions audioOptions = AudioOptions.builder().build();

        private Builder() {
        }

        public Builder audio(final boolean audio) {
            this.audio = audio;
            return this;
        }

        /**
         * Accepts null without a check; the value goes to BasicCallOptions as given.
         */
        public Builder audioOptions(final AudioOptions audioOptions) {
            this.audioOptions = audioOptions;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so one builder can produce
         * several option objects.
         */
        public ViberCallOptions build() {
            return new ViberCallOptions(audio, audioOptions);
        }
    }
}
