package com.brarotro.webrtc.sdk.api.call.options;

/**
 * Configuration for video during sent outgoing calls.
 */
public class VideoOptions {
    /**
     * The default camera will be used by a webRTC implementation to initialize local video.
     */
    private final CameraOrientation cameraOrientation;

    private VideoOptions(CameraOrientation cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public static Builder builder() {
        return new Builder();
    }

    public CameraOrientation getCameraOrientation() {
        return cameraOrientation;
    }

    @SuppressWarnings("unused")
    public enum CameraOrientation {
        FRONT,
        BACK;
    }

    public static final class Builder {

        /**
         * FRONT unless cameraOrientation(...) is called, which is also the value for every default
         * VideoOptions built elsewhere.
         */
        private CameraOrientation cameraOrientation = CameraOrientation.FRONT;

        private Builder() {
        }

        public VideoOptions build() {
            return new VideoOptions(cameraOrientation);
        }

        /**
         * Null is accepted and replaces the FRONT default.
         */
        public Builder cameraOrientation(final CameraOrientation cameraOrientation) {
            this.cameraOrientation = cameraOrientation;
            return this;
        }
    }
}
