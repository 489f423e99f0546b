/*
 * Call options that add a caller string to the audio flag and audio settings inherited from
 * BasicCallOptions. The Builder starts with audio on, a default AudioOptions and no caller, then
 * build passes the first two to the superclass and keeps from here.
 */
package com.brarotro.webrtc.sdk.api.call.options;

/**
 * An options POJO that carries all possible call options.
 */
public class PhoneCallOptions extends BasicCallOptions {

    private final String from;

    private PhoneCallOptions(final boolean audio,
                             final AudioOptions audioOptions,
                             final String from) {
        super(audio, audioOptions);
        this.from = from;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getFrom() {
        return from;
    }

    public static final class Builder {
        private boolean audio = true;
        /**
         * Each builder builds its own default AudioOptions, so two builders never share one
         * instance.
         */
        private AudioOptions audioOptions = AudioOptions.builder().build();
        private String from;

        private Builder() {
        }

        public Builder audio(final boolean audio) {
            this.audio = audio;
            return this;
        }

        /**
         * Accepts null without a check, and a null value passes through build to getAudioOptions.
         */
        public Builder audioOptions(final AudioOptions audioOptions) {
            this.audioOptions = audioOptions;
            return this;
        }

        public PhoneCallOptions build() {
            // from is passed as is and may be null when from was never called.
            return new PhoneCallOptions(audio, audioOptions, from);
        }

        public Builder from(final String from) {
            this.from = from;
            return this;
        }
    }
}
