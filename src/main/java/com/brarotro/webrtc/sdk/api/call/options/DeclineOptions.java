/*
 * Immutable options for declining a call, which hold one flag set through DeclineOptionsBuilder
 * and default to false.
 */
package com.brarotro.webrtc.sdk.api.call.options;

public class DeclineOptions {
    private final boolean declineOnAllDevices;

    private DeclineOptions(boolean declineOnAllDevices) {
        this.declineOnAllDevices = declineOnAllDevices;
    }

    public static DeclineOptionsBuilder builder() {
        return new DeclineOptionsBuilder();
    }

    public boolean isDeclineOnAllDevices() {
        return declineOnAllDevices;
    }

    public static final class DeclineOptionsBuilder {
        /**
         * Made explicit, though a boolean field is already false, so builder().build() yields
         * isDeclineOnAllDevices false.
         */
        private boolean declineOnAllDevices = false;

        private DeclineOptionsBuilder() {
        }

        public DeclineOptions build() {
            return new DeclineOptions(declineOnAllDevices);
        }

        /**
         * Unlike the other option builders it uses a set prefix, but it still returns the builder
         * so calls can be chained before build.
         */
        public DeclineOptionsBuilder setDeclineOnAllDevices(boolean declineOnAllDevices) {
            this.declineOnAllDevices = declineOnAllDevices;
            return this;
        }
    }
}
