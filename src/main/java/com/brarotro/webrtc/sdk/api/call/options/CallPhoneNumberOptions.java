/*
 * Options for a call to a phone number: a caller string, recording options and a viber flag, set
 * through the Builder and fixed once built. Unlike CallOptions, the builder supplies no default
 * recording options, and build does no validation.
 */
package com.brarotro.webrtc.sdk.api.call.options;

/**
 * An options POJO that carries all possible call options.
 */
public class CallPhoneNumberOptions {

    private final String from;
    private final RecordingOptions recordingOptions;
    private final boolean viber;

    private CallPhoneNumberOptions(final String from,
                                   final RecordingOptions recordingOptions,
                                   boolean viber) {
        this.from = from;
        this.recordingOptions = recordingOptions;
        this.viber = viber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getFrom() {
        return from;
    }

    public RecordingOptions getRecordingOptions() {
        return recordingOptions;
    }

    public boolean getViber() {
        return viber;
    }

    public static final class Builder {
        private String from;
        /**
         * No default, so getRecordingOptions returns null unless recordingOptions was called on
         * the builder.
         */
        private RecordingOptions recordingOptions;
        /**
         * Defaults to false when the builder setter is never called.
         */
        private boolean viber;

        private Builder() {
        }

        public CallPhoneNumberOptions build() {
            // from may still be null here, since the builder neither requires nor checks it.
            return new CallPhoneNumberOptions(from, recordingOptions, viber);
        }

        public Builder from(final String from) {
            this.from = from;
            return this;
        }

        public Builder recordingOptions(final RecordingOptions recordingOptions) {
            this.recordingOptions = recordingOptions;
            return this;
        }

        public Builder viber(final boolean viber) {
            this.viber = viber;
            return this;
        }
    }
}
