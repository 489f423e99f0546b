/*
 * Conference join settings with final fields, built only through Builder because the constructor
 * is private: callers start from builder(), set audio, video and videoOptions in any order, and
 * call build() to copy the current flags and videoOptions reference into a new instance.
 */
package com.brarotro.webrtc.sdk.api.conference.options;

import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;

public class ConferenceOptions {

    private final boolean audio;
    private final boolean video;
    private final VideoOptions videoOptions;

    private ConferenceOptions(boolean audio, boolean video, VideoOptions videoOptions) {
        this.audio = audio;
        this.video = video;
        this.videoOptions = videoOptions;
    }

    public static Builder builder() {
        return new Builder();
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
        /**
         * Audio defaults to on and video to off, and videoOptions stays null unless set; build()
         * does not check videoOptions when video is true.
         */
        private boolean audio = true;
        private boolean video;
        private VideoOptions videoOptions;

        private Builder() {
        }

        public Builder audio(boolean audio) {
            this.audio = audio;
            return this;
        }

        public ConferenceOptions build() {
            return new ConferenceOptions(audio, video, videoOptions);
        }

        public Builder video(boolean video) {
            this.video = video;
            return this;
        }

        public Builder videoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
