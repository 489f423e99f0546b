/*
 * Translates a recording mode string into RecordingOptions by setting the audio and video flags on
 * a fresh builder.
 */
package util.webrtc;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;

public final class RecordingOptionsMapper {

    public static RecordingOptions toRecordingOptions(String recordingMode) {
        RecordingOptions.Builder builder;
        if ("AUDIO_VIDEO".equals(recordingMode)) {
            builder = RecordingOptions.builder()
                    .audio(true)
                    .video(true);
        } else if ("AUDIO_ONLY".equals(recordingMode)) {
            builder = RecordingOptions.builder()
                    .audio(true)
                    .video(false);
        } else if ("VIDEO_ONLY".equals(recordingMode)) {
            builder = RecordingOptions.builder()
                    .audio(false)
                    .video(true);
        } else {
            // Null or any other text, including other letter case such as "audio_only", turns both
            // off; putting the literal first in equals keeps null from throwing.
            builder = RecordingOptions.builder()
                    .audio(false)
                    .video(false);
        }
        return builder.build();
    }
}
