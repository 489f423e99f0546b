/*
 * An audio settings object with no fields; the private constructors force creation through
 * builder().build().
 */
package com.brarotro.webrtc.sdk.api.call.options;

public class AudioOptions {

    private AudioOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public AudioOptions build() {
            return new AudioOptions();
        }
    }
}
