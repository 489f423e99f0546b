/*
 * Options for a call, made only through the nested Builder. The builder starts with audio on,
 * video off, default recording and video options, and no custom data, and build copies those
 * values into a new instance. The object is immutable except for customData, which setCustomData
 * can replace after building.
 */
package com.brarotro.webrtc.sdk.api.call.options;

import java.util.Map;

public class CallOptions {

    private final boolean audio;
    private final boolean video;
    private final RecordingOptions recordingOptions;
    private final VideoOptions videoOptions;
    /**
     * Not final, unlike the other fields, because setCustomData may swap it later; it stays null
     * when the builder never received a map.
     */
    private Map<String, String> customData;

    private CallOptions(final boolean audio,
                        final boolean video,
                        final RecordingOptions recordingOptions,
                        final VideoOptions videoOptions,
                        final Map<String, String> customData) {
        this.audio = audio;
        this.video = video;
        this.recordingOptions = recordingOptions;
        this.videoOptions = videoOptions;
        this.customData = customData;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public RecordingOptions getRecordingOptions() {
        return recordingOptions;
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

    public void setCustomData(Map<String, String> customData) {
        this.customData = customData;
    }

    public static final class Builder {
        private Map<String, String> customData;
        private boolean audio = true;
        private boolean video;
        /**
         * A RecordingOptions builder starts with both flags false, so by default neither audio nor
         * video is recorded.
         */
        private RecordingOptions recordingOptions = RecordingOptions.builder().build();
        /**
         * A default VideoOptions uses the FRONT camera orientation.
         */
        private VideoOptions videoOptions = VideoOptions.builder().build();

        private Builder() {
        }

        public Builder audio(final boolean audio) {
            this.audio = audio;
            return this;
        }

        public CallOptions build() {
            // The customData map reference is stored as given, not copied, so later changes the
            // caller makes to that map show through getCustomData.
            return new CallOptions(audio, video, recordingOptions, videoOptions, customData);
        }

        public Builder customData(final Map<String, String> customData) {
            this.customData = customData;
            return this;
        }

        /**
         * No null check, so a null here replaces the non-null default and reaches
         * getRecordingOptions.
         */
        public Builder recordingOptions(final RecordingOptions recordingOptions) {
            this.recordingOptions = recordingOptions;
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
